/*
 * Tests Tester by capturing what it prints and checking the score, the encoding, word sampling and
 * error messages. Every call that builds or runs a Tester goes through printed, so its output is
 * captured and System.out is restored even when the call throws. answeringX replaces the tester's
 * streams, so runTest reads fixed wrong-length replies with no decoder process running.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class TesterTest {
	// Returns what the code printed on standard output.
	static String printed(Executable code) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			code.execute();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}
	
	static String main(String... args) throws Throwable {
		// Tester.exec is static, so it is cleared first to keep an executable from an earlier call
		// from carrying over.
		return printed(() -> { Tester.exec = null; Tester.main(args); });
	}
	
	// A tester with no decoding program.
	static Tester tester() throws Throwable {
		// A one-element array lets the lambda hand back the tester, since a lambda can only
		// capture effectively final locals.
		Tester[] t = new Tester[1];
		printed(() -> { Tester.exec = null; t[0] = new Tester("1"); });
		return t[0];
	}
	
	// A tester whose decoder's answers are all "X", the wrong length.
	static Tester answeringX() throws Throwable {
		Tester t = tester();
		t.os = OutputStream.nullOutputStream();
		t.is = new InputStream() {
			int i;
			// Alternates 'X' and '\n', so every line read is "X", without end.
			public int read() { return i++ % 2 == 0 ? 'X' : '\n'; }
		};
		return t;
	}
	
	@Test
	void scoresTheStandInDecoder() throws Throwable {
		String out = main("-exec", "java stubs/Solver.java", "-seed", "3");
		Matcher m = Pattern.compile("You correctly matched (\\d+)/(\\d+) characters.\\s+score = (\\S+)").matcher(out);
		assertTrue(m.find(), out);
		double correct = Double.parseDouble(m.group(1)), total = Double.parseDouble(m.group(2));
		assertTrue(0 < correct && correct < total, out);
		// The score is the square of the matched fraction; for example, 30/60 gives 0.25.
		assertEquals(correct * correct / total / total, Double.parseDouble(m.group(3)), 1e-12);
	}
	
	@Test
	void encodingIsSelfInverseAndNeverKeepsALetter() throws Throwable {
		Tester t = answeringX();
		// Runs one seeded test, with its output discarded, before random, set and encode are used
		// below.
		printed(() -> t.runTest("3"));
		// Longer than 26*26 letters, so every wire steps.
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<2000; i++)
			sb.append((char)('A' + t.random.nextInt(26)));
		String message = sb.toString();
		for (int k=0; k<20; k++) {
			String indicator = t.randomLetters();
			t.set(indicator);
			String encoded = t.encode(message);
			for (int i=0; i<message.length(); i++)
				assertNotEquals(message.charAt(i), encoded.charAt(i));
			t.set(indicator);
			// Setting the same indicator again and encoding the cipher text must give back the
			// message.
			assertEquals(message, t.encode(encoded));
		}
	}
	
	@Test
	void messagesNeverUseZeroCountWords() throws Throwable {
		Tester t = tester();
		t.random = new Random(1);
		// Words counted 0 must never be drawn, and with seed 1 both B and D turn up within 100
		// messages.
		t.parse(new String[] {"A 0", "B 3", "C 0", "D 2", "E 0"});
		String text = "";
		for (int i=0; i<100; i++)
			text += t.mesg();
		assertTrue(text.matches("[BD]+"), text);
		assertTrue(text.contains("B") && text.contains("D"));
	}
	
	@Test
	void errorPaths() throws Throwable {
		assertEquals("You must provide an executable", main("-seed", "3").trim());
		Tester t = answeringX();
		// A seed that is not a number gives -1 without scoring.
		assertEquals(-1.0, t.runTest("abc"));
		double[] score = new double[1];
		String out = printed(() -> score[0] = t.runTest("3"));
		assertEquals(0.0, score[0]);
		assertTrue(out.matches("(?s)Some of your return elements had the wrong length.*You correctly matched 0/\\d+ characters.\\s*"), out);
	}
}
