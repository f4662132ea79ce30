/*
 * Runs a thread that copies one InputStream to standard error; call start once, and any
 * IOException silently ends the copying.
 */
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the decoding program's error stream to standard error as it comes, until that stream
 * closes. A daemon, so it never keeps the tester running once main is done.
 */
public class ErrorReader extends Thread {
	InputStream error;
	
	public ErrorReader(InputStream error) {
		this.error = error;
		setDaemon(true);
	}
	
	public void run() {
		try {
			error.transferTo(System.err);
		} catch (IOException e) {}
	}
}
