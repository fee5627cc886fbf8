/*
 * Captures everything the runtime prints in a buffer, so a test can compare a run's output as one
 * string.
 */
package Extensions;

import Runtime.MMFRuntime;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

// One object started the way MMFRuntime.main starts it; play runs event lines and returns what they printed.
class Game
{
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final MMFRuntime host = new MMFRuntime(new PrintStream(printed, true));

	Game()
	{
		host.createObject();
	}

	String play(String... lines)
	{
		// Each call returns only its own lines; output from earlier calls is dropped.
		printed.reset();
		for (String line : lines) {
			host.run(line);
		}
		return printed.toString();
	}

	// the value of one expression line
	String value(String expression)
	{
		String line = play(expression);
		// Keeps what follows ": " and drops the final newline, so "expression 2: 2" plus a newline
		// gives "2".
		return line.substring(line.indexOf(": ") + 2, line.length() - 1);
	}
}
