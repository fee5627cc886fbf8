// Stand-in for the engine's Android runtime, the running application. It does the engine's part and no more:
// it creates one CRunInAppPurchases and runs a game's events from a text file, one a line:
//   action N [text]      runs action N; the rest of the line is its text parameter
//   condition N          prints "condition N: true|false"
//   expression N [i ...] prints "expression N: value"; the integers are the expression's parameters
//   frame                delivers the SDK's answers that wait for the main thread, then runs one frame of the object
//   destroy              destroys the object
// Blank lines and lines that start with # are skipped.
package Runtime;

import Actions.CActExtension;
import Conditions.CCndExtension;
import Expressions.CValue;
import Extensions.CRunInAppPurchases;
import RunLoop.CCreateObjectInfo;
import RunLoop.CExtensionObject;
import RunLoop.CRunHandler;
import Services.CBinaryFile;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.Queue;

public class MMFRuntime
{
	/**
	 * Each new MMFRuntime replaces inst, so the last one created is the one seen there; the engine
	 * has one running application.
	 */
	public static MMFRuntime inst;

	private final PrintStream out;
	private CRunInAppPurchases ext;

	public MMFRuntime(PrintStream out)
	{
		this.out = out;
		inst = this;
	}

	public CRunInAppPurchases createObject()
	{
		ext = new CRunInAppPurchases();
		ext.ho = new CExtensionObject(ext, out);
		ext.rh = new CRunHandler();
		ext.createRunObject(new CBinaryFile(), new CCreateObjectInfo(), 0);
		return ext;
	}

	public void frame()
	{
		PurchasingManager.deliverAnswers();
		ext.handleRunObject();
	}

	public void run(String line)
	{
		String trimmed = line.trim();
		if (trimmed.isEmpty() || trimmed.startsWith("#")) {
			return;
		}
		String[] words = trimmed.split("\\s+");
		switch (words[0]) {
		case "action":
		{
			String[] parts = trimmed.split("\\s+", 3);
			ext.action(Integer.parseInt(parts[1]), new CActExtension(parts.length > 2 ? parts[2] : ""));
			break;
		}
		case "condition":
			out.println("condition " + words[1] + ": " + ext.condition(Integer.parseInt(words[1]), new CCndExtension()));
			break;
		case "expression":
		{
			Queue<CValue> params = new ArrayDeque<CValue>();
			for (int i = 2; i < words.length; i++) {
				params.add(new CValue(Integer.parseInt(words[i])));
			}
			ext.ho.setExpParams(params);
			out.println("expression " + words[1] + ": " + ext.expression(Integer.parseInt(words[1])));
			break;
		}
		case "frame":
			frame();
			break;
		case "destroy":
			ext.destroyRunObject(false);
			break;
		default:
			throw new IllegalArgumentException("not an event line: " + line);
		}
	}

	public static void main(String[] args) throws IOException
	{
		MMFRuntime runtime = new MMFRuntime(System.out);
		runtime.createObject();
		try (BufferedReader events = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in))) {
			String line;
			while ((line = events.readLine()) != null) {
				runtime.run(line);
			}
		}
	}
}
