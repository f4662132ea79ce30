// Stand-in for the decoding program that the tester starts with -exec; a real decoder is outside
// code. Run as `java stubs/Solver.java`. It guesses, for every letter of every message, the letter
// most frequent in the word list, weighted by the counts.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Solver {
	// Reads one block: a count on its own line, then that many lines.
	static String[] block(BufferedReader in) throws IOException {
		String[] lines = new String[Integer.parseInt(in.readLine())];
		for (int i=0; i<lines.length; i++)
			lines[i] = in.readLine();
		return lines;
	}
	
	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String[] encoded = block(in);
		String[] known = block(in);
		String[] dict = block(in);
		long[] letters = new long[26];
		for (String line : dict) {
			String[] st = line.split(" ");
			for (char c : st[0].toCharArray())
				letters[c-'A'] += Integer.parseInt(st[1]);
		}
		int best = 0;
		for (int i=1; i<26; i++)
			if (letters[i] > letters[best])
				best = i;
		System.err.println("Solver read " + encoded.length + " messages, " + known.length
				+ " known plain texts and " + dict.length + " words.");
		StringBuilder out = new StringBuilder();
		// Each cipher text starts with 3 key letters and 3 encoded indicator letters.
		for (String e : encoded)
			out.append(String.valueOf((char)('A'+best)).repeat(e.length()-6)).append('\n');
		System.out.print(out);
		System.out.flush();
	}
}
