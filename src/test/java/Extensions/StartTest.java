/*
 * Before any frame neither SDK condition holds; one frame delivers the queued answers and then
 * condition 12 holds while condition 11 stays false.
 */
package Extensions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

// In a JVM of its own (see pom.xml): the SDK has not answered anything yet.
class StartTest
{
	@Test
	void sdkConditionsHoldOnlyOnceTheSdkSaysItIsAvailable()
	{
		Game game = new Game();
		assertEquals("condition 11: false\ncondition 12: false\n", game.play("condition 11", "condition 12"));
		assertEquals("condition 11: false\ncondition 12: true\n", game.play("frame", "condition 11", "condition 12"));
	}
}
