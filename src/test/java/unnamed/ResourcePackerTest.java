/*
 * Runs the build's packer as a separate java process on a temporary folder holding two data files,
 * then loads Reader through a new class loader that searches the output folder before the test
 * class path. Reader's static calls to Resources therefore see the freshly packed index and data
 * files. It returns the bytes for two packed names and one name that was never packed.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ea.sdk.SDKMIDlet;

public class ResourcePackerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A small folder packed by the build's packer is read back by name through Resources and
	 * IndexedResourceStream, in a class loader that finds the packed files first.
	 */
	@Test
	public void packedResourcesReadBackByName() throws Exception
	{
		File in = folder.newFolder("in");
		File out = folder.newFolder("out");
		new File(in, "data/pitch").mkdirs();
		Files.write(new File(in, "data/ball.bin").toPath(), new byte[] { 1, 2, 3 });
		Files.write(new File(in, "data/pitch/lines.bin").toPath(), "lines".getBytes("UTF-8"));
		// The compiled classes go on the packer's class path because it hashes names with
		// Resources' own hash; exit code 0 means every file was packed.
		Process packer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"tools/ResourcePacker.java", in.getPath(), out.getPath()).inheritIO().start();
		assertEquals(0, packer.waitFor());

		List<URL> urls = new ArrayList<URL>();
		urls.add(out.toURI().toURL());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
		{
			urls.add(new File(entry).toURI().toURL());
		}
		// The platform loader as parent keeps the game's classes from being shared with the test's
		// loader, so they load anew here and find the packed files first.
		ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Object[] read = (Object[]) ((Callable<?>) loader.loadClass(Reader.class.getName()).getDeclaredConstructor()
				.newInstance()).call();

		assertArrayEquals("lines".getBytes("UTF-8"), (byte[]) read[0]);
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) read[1]);
		// A name absent from the packed table comes back as null.
		assertNull(read[2]);
	}

	/** Runs inside the packed files' class loader, as the MIDlet would. */
	public static class Reader implements Callable<Object[]>
	{
		public Object[] call()
		{
			new SDKMIDlet();
			Resources.loadIndex();
			return new Object[] { Resources.loadBytes("/pitch/lines.bin"), Resources.loadBytes("/ball.bin"),
					Resources.loadBytes("/missing.bin") };
		}
	}
}
