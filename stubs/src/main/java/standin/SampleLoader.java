// Stand-in server's loader of the sample repository in stubs/sample/.
package standin;

import java.io.File;

final class SampleLoader {

	private SampleLoader() {
	}

	static void load(Server server, File folder) {
		// the sample repository is empty so far
	}
}
