/*
 * Builds a seeded three-rotor cipher machine with plugboard and reflector, encrypts many random
 * dictionary-word messages with it, pipes them to an external solver process and scores the
 * plaintext it sends back. runTest drives everything: it seeds the generator, draws rotors,
 * reflector, plugboard and notches, then for each message calls set and encode, which step the
 * wire arrays through advance. The wire, inverse-wire and position fields are shared state that
 * set must initialise before encode runs. decode writes the puzzle to the solver's stdin and reads
 * its answers from stdout.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Scanner;

public class Tester {
	Random random;
	int[] fixed;
	int[] rotor1;
	int[] rotor2;
	int[] rotor3;
	int[] reflect;
	int[] inverseFixed;
	/**
	 * Current rotor mappings at the present offset; each inverseWire array is kept as the exact
	 * inverse of its wire array by set and advance.
	 */
	int[] wire1;
	int[] wire2;
	int[] wire3;
	int[] inverseWire1;
	int[] inverseWire2;
	int[] inverseWire3;
	int notch1;
	int notch2;
	String[] dictionary;
	int[] freq;
	String[] words;
	int pos1;
	int pos2;
	
	/**
	 * Draws 0 to 20 distinct letters to map to themselves, then shuffles the remaining letters
	 * among themselves inside-out; the shuffle loop ends because j equal to i is never marked.
	 */
	int[] plugs() {
		int numEntries = random.nextInt(21);
		int[] fixed = new int[26];
		for (int i=0; i<numEntries; i++) {
			int x = random.nextInt(26);
			while (fixed[x] == -1)
				x = random.nextInt(26);
			fixed[x] = -1;
		}
		for (int i=0; i<fixed.length; i++)
			if (fixed[i] != -1) {
				int j = random.nextInt(i+1);
				while (fixed[j] == -1)
					j = random.nextInt(i+1);
				fixed[i] = fixed[j];
				fixed[j] = i;
			}
		for (int i=0; i<fixed.length; i++)
			if (fixed[i] == -1)
				fixed[i] = i;
		return fixed;
	}
	
	/**
	 * Inside-out shuffle giving a uniform permutation of 0 to 25.
	 */
	int[] perm() {
		int[] rotor = new int[26];
		for (int i=0; i<rotor.length; i++) {
			int j = random.nextInt(i+1);
			rotor[i] = rotor[j];
			rotor[j] = i;
		}
		return rotor;
	}
	
	int[] inverse(int[] x) {
		int[] y = new int[26];
		for (int i=0; i<26; i++)
			y[x[i]] = i;
		return y;
	}
	
	/**
	 * Pairs consecutive entries of a random permutation, giving 13 swaps, so the reflector is its
	 * own inverse and maps no letter to itself.
	 */
	int[] ref() {
		int[] ref = new int[26];
		int[] permutation = perm();
		for (int i=0; i<26; i+=2) {
			ref[permutation[i]] = permutation[i+1];
			ref[permutation[i+1]] = permutation[i];
		}
		return ref;
	}
	
	/**
	 * Each line holds a word and a count, and freq stores prefix sums; counts 3 and 5 give freq
	 * {0,3,8}.
	 */
	void parse(String[] dict) {
		freq = new int[dict.length+1];
		words = new String[dict.length];
		for (int i=0; i<dict.length; i++) {
			String[] st = dict[i].split(" ");
			words[i] = st[0];
			freq[i+1] = freq[i] + Integer.parseInt(st[1]);
		}
	}
	
	String mesg() {
		StringBuffer message = new StringBuffer(1000);
		int numWords = 10+random.nextInt(41);
		for (int i=0; i<numWords; i++) {
			int x = random.nextInt(freq[freq.length-1]);
			int first = 0;
			int last = freq.length-1;
			// Binary search keeps freq[first] <= x < freq[last], so a word is picked in proportion
			// to its count; x=4 with {0,3,8} ends at first=1.
			while (first+1 < last) {
				int current = (first + last) / 2;
				if (x < freq[current] )
					last = current;
				else
					first = current;
			}
			// Words are joined with no separator.
			message.append(words[first]);
		}
		return message.toString();
	}
	
	String randomLetters() {
		char[] ret = new char[3];
		ret[0] = (char)('A' + random.nextInt(26));
		ret[1] = (char)('A' + random.nextInt(26));
		ret[2] = (char)('A' + random.nextInt(26));
		return new String(ret);
	}
	
	void set(String indicator) {
		pos1 = indicator.charAt(0) - 'A';
		pos2 = indicator.charAt(1) - 'A';
		for (int i=0; i<26; i++) {
			// Rotating both input and output by the letter offset k gives the rotor turned k
			// places; k=1 sends rotor[0] to wire[1] plus one.
			wire1[(i + indicator.charAt(0) - 'A') % 26] = (rotor1[i] + indicator.charAt(0) - 'A')%26;
			wire2[(i + indicator.charAt(1) - 'A') % 26] = (rotor2[i] + indicator.charAt(1) - 'A')%26;
			wire3[(i + indicator.charAt(2) - 'A') % 26] = (rotor3[i] + indicator.charAt(2) - 'A')%26;
		}
		for (int i=0; i<26; i++) {
			inverseWire1[wire1[i]] = i;
			inverseWire2[wire2[i]] = i;
			inverseWire3[wire3[i]] = i;
		}
	}
	
	void advance(int[] wire, int[] inverseWire) {
		int z = wire[25];
		for (int i=25; i>0; i--)
			wire[i] = (wire[i-1]+1)%26;
		wire[0] = (z+1)%26;
		for (int i=0; i<26; i++)
			inverseWire[wire[i]] = i;
	}
	
	/**
	 * Odometer stepping: the second wire moves only when pos1 reaches notch1, and the third only
	 * when pos2 reaches notch2 on that same step.
	 */
	void advance() {
		pos1 = (pos1+1) % 26;
		advance(wire1, inverseWire1);
		if (pos1 == notch1) {
			pos2 = (pos2+1) % 26;
			advance(wire2, inverseWire2);
			if (pos2 == notch2) {
				advance(wire3, inverseWire3);
			}
		}
	}
	
	String encode(String message) {
		char[] ret = new char[message.length()];
		for (int i=0; i<message.length(); i++) {
			// The path runs plugboard, rotors, reflector, then back through the inverses, so each
			// step is a conjugate of the reflector: encoding is self-inverse and no letter encodes
			// to itself. Input must be 'A' to 'Z'.
			ret[i] = (char)('A'+inverseFixed[inverseWire1[inverseWire2[inverseWire3[reflect[wire3[wire2[wire1[fixed[message.charAt(i)-'A']]]]]]]]]);
			// Rotors step after each letter, so the first letter uses the state set left.
			advance();
		}
		return new String(ret);
	}
	
	
	/* External interface - modify */
	static int C = 5;
	static String exec;
	static String file;
	static Process proc;
	InputStream is;
	OutputStream os;
	
	public Tester(String num) throws IOException {
		
		if (exec != null) {
			try {
				proc = Runtime.getRuntime().exec(exec);
				os = proc.getOutputStream();
				is = proc.getInputStream();
				new ErrorReader(proc.getErrorStream()).start();
				System.out.println("score = " + runTest(num));
			} catch (Exception e) { e.printStackTrace(); }
		}
		else
			System.out.println("You must provide an executable");
	}
	
	// reads from words.txt
	public String[] readDictionary() throws IOException {
		try (BufferedReader br = new BufferedReader(new FileReader("words.txt"))) {
			ArrayList temp = new ArrayList();
			String st;
			while ((st = br.readLine()) != null)
				temp.add(st);
			return (String[])temp.toArray(new String[0]);
		}
	}
	
	void append(StringBuffer sb, String[] s) {
		// Each block is its count on one line followed by one entry per line, including empty
		// known entries.
		sb.append(s.length).append('\n');
		for (int i=0; i<s.length; i++)
			sb.append(s[i]).append('\n');
	}
	
	String[] decode(String[] encoded, String[] known, String[] dict) throws IOException {
		StringBuffer sb = new StringBuffer();
		append(sb, encoded);
		append(sb, known);
		append(sb, dict);
		os.write(sb.toString().getBytes());
		os.flush();
		
		Scanner s = new Scanner(is);
		String[] ret = new String[encoded.length];
		// Reads one whitespace-separated token per encoded message.
		for (int i=0; i<ret.length; i++)
			ret[i] = s.next();
		return ret;
	}
	
	public double runTest(String num) {
		try {
			try {
				random = SecureRandom.getInstance("SHA1PRNG");
				random.setSeed(Long.parseLong(num));
			} catch (Exception e) {return -1.0;}
			String[] dict = readDictionary();
			// The draw order fixes what each seed produces; reordering these calls changes every
			// instance.
			rotor1 = perm();
			rotor2 = perm();
			rotor3 = perm();
			reflect = ref();
			fixed = plugs();
			inverseFixed = inverse(fixed);
			notch1 = random.nextInt(26);
			notch2 = random.nextInt(26);
			parse(dict);
			
			wire1 = new int[26];
			wire2 = new int[26];
			wire3 = new int[26];
			inverseWire1 = new int[26];
			inverseWire2 = new int[26];
			inverseWire3 = new int[26];
			
			// n ranges from 1000 to about 1.58 million messages, which also keeps the m distinct
			// picks below always possible.
			int n = (int)Math.pow(10,3.2*random.nextDouble() + 3);
			int m = random.nextInt(101);
			
			// Generating random input:
			String[] msg = new String[n];
			String[] enc = new String[n];
			for (int i=0; i<n; i++) {
				msg[i] = mesg();
				// The three-letter key is sent in clear and only encrypts the indicator; the
				// message itself is encrypted from the indicator's setting.
				String key = randomLetters();
				set(key);
				String indicator = randomLetters();
				String encIndicator = encode(indicator);
				set(indicator);
				String encMsg = encode(msg[i]);
				enc[i] = key + encIndicator + encMsg;
			}
			
			String[] known = new String[n];
			Arrays.fill(known, "");
			for (int i=0; i<m; i++) {
				int x = random.nextInt(n);
				while (known[x].length() > 0)
					x = random.nextInt(n);
				known[x] = msg[x];
			}
			
			String[] ret = decode(enc,known,dict);
			
			if (ret == null) {
				addFatalError("You returned null");
				return 0.0;
			}
			
			if (ret.length != msg.length) {
				addFatalError("Your return contained the wrong number of elements.");
				return 0.0;
			}
			
			int correct = 0;
			int total = 0;
			boolean error = false;
			for (int i=0; i<ret.length; i++) {
				if (known[i].length() <= 0) {
					// Only messages not given as known count; wrong-length answers still add to
					// total but score nothing.
					total += msg[i].length();
					if (ret[i] == null) {
						addFatalError("Element " + i + " was null");
						return 0.0;
					}
					if (ret[i].length() != msg[i].length()) {
						if (!error) {
							error = true;
							addFatalError("Some of your return elements had the wrong length -- these were ignored. ");
						}
					} else
						for (int j=0; j<ret[i].length(); j++)
							if (ret[i].charAt(j) == msg[i].charAt(j))
								correct++;
				}
			}
			
			addFatalError("You correctly matched " + correct + "/" + total + " characters.");
			// Score is the squared fraction of correct characters; 50 of 100 gives 0.25.
			return 1d * correct * correct / total / total;
			
		} catch (Exception e) {
			StackTraceElement[] ste = e.getStackTrace();
			addFatalError(e.toString());
			for (int i=0; i<ste.length; i++)
				addFatalError(ste[i].toString());
			// -2 marks an exception during the test, while -1 marks an unparsable seed.
			return -2.0;
		}
	}
	
	public static void main(String[] args) throws IOException {
		String seed = "1";
		// Supports -seed, default "1", and -exec, which names the solver command.
		for (int i=0; i<args.length; i++) {
			if (args[i].equals("-seed"))
				seed = args[++i];
			if (args[i].equals("-exec"))
				exec = args[++i];
		}
		new Tester(seed);
	}
	void addFatalError(String message) {
		System.out.println(message);
	}
}
