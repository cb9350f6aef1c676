import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Packs the game's resource folder into the files the MIDlet reads (run by the build after the
 * classes are compiled, with them on the class path):
 * <ul>
 * <li>data/: every file becomes a named resource "/" + its path. They are stored in /df0_0 in
 * name order from id 1 on, described by /index; resource 0 is the table of (name hash, id) pairs
 * that unnamed.Resources looks names up in, hashed by Resources' own hash.</li>
 * <li>text/*.txt: one file per language (its name is the ISO code), with a [header] section and
 * [chunk N] sections of one string per line ("\n" stands for a line break). They become /hdr and
 * /t_&lt;code&gt;, all strings in UTF-16 (encoding 0).</li>
 * <li>jar/: copied as they are to the root of the class folder.</li>
 * </ul>
 * Usage: java -cp &lt;classes&gt; tools/ResourcePacker.java &lt;resource folder&gt; &lt;class folder&gt;
 */
public class ResourcePacker
{
	public static void main(String[] args) throws Exception
	{
		File in = new File(args[0]);
		File out = new File(args[1]);
		packData(new File(in, "data"), out);
		File text = new File(in, "text");
		if (text.isDirectory())
		{
			packText(text, out);
		}
		copyTree(new File(in, "jar"), out);
	}

	/** Writes /index, /df0_0 and the name table for every file under dir. */
	static void packData(File dir, File out) throws Exception
	{
		List<String> names = new ArrayList<>();
		listFiles(dir, "", names);
		Collections.sort(names);
		List<byte[]> blobs = new ArrayList<>();
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		for (int i = 0; i < names.size(); i++)
		{
			writeIntLE(table, hash("/" + names.get(i)));
			writeIntLE(table, i + 1);
			blobs.add(Files.readAllBytes(new File(dir, names.get(i)).toPath()));
		}
		blobs.add(0, table.toByteArray());

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		ByteArrayOutputStream index = new ByteArrayOutputStream();
		int count = blobs.size();
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++)
		{
			offsets[i] = data.size();
			data.write(blobs.get(i));
		}
		// version 0, one data file, 4-byte offsets, no extra locales
		index.write(0);
		writeShortLE(index, 1);
		index.write(4);
		index.write(0);
		writeShortLE(index, count - 1);
		writeIntLE(index, data.size());
		writeIntLE(index, 0);
		writeShortLE(index, count);
		for (int offset : offsets)
		{
			writeIntLE(index, offset);
		}
		Files.write(new File(out, "index").toPath(), index.toByteArray());
		Files.write(new File(out, "df0_0").toPath(), data.toByteArray());
	}

	/** The game's own name hash, so that the table and the lookups always agree. */
	static int hash(String name) throws Exception
	{
		Method m = Class.forName("unnamed.Resources").getDeclaredMethod("hashName", String.class);
		m.setAccessible(true);
		return ((Integer) m.invoke(null, name)).intValue();
	}

	/** Writes /hdr and one /t_&lt;code&gt; per language file. */
	static void packText(File dir, File out) throws IOException
	{
		File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
		java.util.Arrays.sort(files);
		List<String> codes = new ArrayList<>();
		List<List<List<byte[]>>> langs = new ArrayList<>();
		for (File f : files)
		{
			codes.add(f.getName().substring(0, f.getName().length() - 4));
			langs.add(readSections(f));
		}
		List<List<byte[]>> first = langs.get(0);
		int headerCount = first.get(0).size();
		int chunkCount = first.size() - 1;

		ByteArrayOutputStream hdr = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(hdr);
		h.writeByte(1); // format
		h.writeByte(0); // all chunks of a language in one file
		h.writeByte(0);
		h.writeByte(0);
		h.writeByte(1); // encoding 0 is used
		h.writeShort(headerCount);
		h.writeByte(codes.size());
		h.writeByte(chunkCount); // one group per chunk
		h.writeByte(chunkCount);
		ByteArrayOutputStream headerBlob = new ByteArrayOutputStream();
		for (int l = 0; l < codes.size(); l++)
		{
			h.write((codes.get(l) + "     ").substring(0, 5).getBytes(StandardCharsets.ISO_8859_1));
			h.writeByte(0); // encoding
			h.writeByte(0); // font differentiator
			for (byte[] s : langs.get(l).get(0))
			{
				h.writeShort(headerBlob.size());
				headerBlob.write(s);
			}
			h.writeShort(headerBlob.size());
		}
		h.write(headerBlob.toByteArray());
		for (int c = 1; c <= chunkCount; c++)
		{
			h.writeByte(c); // group c, no flags
			h.writeShort(first.get(c).size());
			for (int l = 0; l < codes.size(); l++)
			{
				h.writeShort(size(langs.get(l).get(c)));
			}
		}
		Files.write(new File(out, "hdr").toPath(), hdr.toByteArray());

		for (int l = 0; l < codes.size(); l++)
		{
			ByteArrayOutputStream t = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(t);
			for (int c = 1; c <= chunkCount; c++)
			{
				int offset = 0;
				for (byte[] s : langs.get(l).get(c))
				{
					d.writeShort(offset);
					offset += s.length;
				}
				d.writeShort(offset);
				for (byte[] s : langs.get(l).get(c))
				{
					d.write(s);
				}
			}
			Files.write(new File(out, "t_" + codes.get(l)).toPath(), t.toByteArray());
		}
	}

	/** Section 0 is [header]; section n is [chunk n]. Each string is UTF-16BE. */
	static List<List<byte[]>> readSections(File f) throws IOException
	{
		List<List<byte[]>> sections = new ArrayList<>();
		List<byte[]> current = null;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
		{
			if (line.startsWith("[") && line.endsWith("]"))
			{
				current = new ArrayList<>();
				sections.add(current);
			}
			else if (current != null && !line.startsWith("#"))
			{
				current.add(line.replace("\\n", "\n").getBytes(StandardCharsets.UTF_16BE));
			}
		}
		return sections;
	}

	static int size(List<byte[]> strings)
	{
		int n = 0;
		for (byte[] s : strings)
		{
			n += s.length;
		}
		return n;
	}

	static void listFiles(File dir, String prefix, List<String> names)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File f : files)
		{
			if (f.isDirectory())
			{
				listFiles(f, prefix + f.getName() + "/", names);
			}
			else
			{
				names.add(prefix + f.getName());
			}
		}
	}

	static void copyTree(File dir, File out) throws IOException
	{
		List<String> names = new ArrayList<>();
		listFiles(dir, "", names);
		for (String name : names)
		{
			File target = new File(out, name);
			target.getParentFile().mkdirs();
			Files.copy(new File(dir, name).toPath(), target.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
	}

	static void writeShortLE(ByteArrayOutputStream o, int v)
	{
		o.write(v);
		o.write(v >> 8);
	}

	static void writeIntLE(ByteArrayOutputStream o, int v)
	{
		writeShortLE(o, v);
		writeShortLE(o, v >> 16);
	}
}
