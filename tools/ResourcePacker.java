import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;

/**
 * Packs the game's resource folder into the files the MIDlet reads (run by the build after the
 * classes are compiled, with them on the class path). Every resource is kept in the folder in its
 * plainest working form; the binary formats are made here.
 * <ul>
 * <li>data/: every file becomes a named resource "/" + its path; a file ending in ".txt" is a byte
 * listing and becomes the resource named without the ".txt" (see {@link #listing}).</li>
 * <li>art.txt: one line per made resource: placeholder images and cell sprites, fonts rendered
 * from a system font, small MIDI tunes (see {@link #art}).</li>
 * <li>menu/menuNN.txt: the screen packets /menuNN.bin (see {@link #menu}).</li>
 * <li>teams.txt: the team data /tdata.bin: kits, ratings, formations and squads (see {@link #teams}).</li>
 * <li>text/&lt;code&gt;.txt: the strings of one language, by id (see {@link #packText}). They
 * become /hdr and /t_&lt;code&gt;&lt;chunk&gt;, all in UTF-16 (encoding 0).</li>
 * <li>jar/: copied as they are to the root of the class folder.</li>
 * </ul>
 * The named resources get ids from 1 on in name order, each in its data file /df&lt;id&gt;_0,
 * described by /index; resource 0 is the table of (name hash, id) pairs that unnamed.Resources
 * looks names up in, hashed by Resources' own hash.
 * <p>
 * Usage: java -cp &lt;classes&gt; tools/ResourcePacker.java &lt;resource folder&gt; &lt;class folder&gt;
 */
public class ResourcePacker
{
	/** The named resources, by name with its leading "/". */
	static final Map<String, byte[]> store = new TreeMap<>();

	public static void main(String[] args) throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		File in = new File(args[0]);
		File out = new File(args[1]);
		File data = new File(in, "data");
		List<String> names = new ArrayList<>();
		listFiles(data, "", names);
		for (String name : names)
		{
			File f = new File(data, name);
			if (name.endsWith(".txt"))
			{
				put("/" + name.substring(0, name.length() - 4), listing(f));
			}
			else
			{
				put("/" + name, Files.readAllBytes(f.toPath()));
			}
		}
		File art = new File(in, "art.txt");
		if (art.isFile())
		{
			art(art);
		}
		File teams = new File(in, "teams.txt");
		if (teams.isFile())
		{
			put("/tdata.bin", teams(teams));
		}
		File[] menus = new File(in, "menu").listFiles((d, n) -> n.endsWith(".txt"));
		if (menus != null)
		{
			for (File f : menus)
			{
				put("/" + f.getName().replace(".txt", ".bin"), menu(f));
			}
		}
		packData(out);
		File text = new File(in, "text");
		if (text.isDirectory())
		{
			packText(text, out);
		}
		copyTree(new File(in, "jar"), out);
	}

	static void put(String name, byte[] data)
	{
		if (store.put(name, data) != null)
		{
			throw new IllegalArgumentException(name + " is made twice");
		}
	}

	/**
	 * Writes the name table and /index, and each resource into a data file of its own,
	 * /df&lt;id&gt;_0. IndexedResourceStream moves to a resource with a single InputStream.skip,
	 * which a buffered stream may cut short when it goes on in a file it has already read from;
	 * a resource alone in its file is always read from the file's start.
	 */
	static void packData(File out) throws Exception
	{
		List<byte[]> blobs = new ArrayList<>();
		Out table = new Out();
		Map<Integer, String> hashes = new HashMap<>();
		int id = 1;
		for (Map.Entry<String, byte[]> e : store.entrySet())
		{
			int h = hash(e.getKey());
			String other = hashes.put(h, e.getKey());
			if (other != null)
			{
				throw new IllegalArgumentException(e.getKey() + " has the hash of " + other);
			}
			table.s32(h);
			table.s32(id++);
			blobs.add(e.getValue());
		}
		blobs.add(0, table.toByteArray());

		// version 0, 4-byte offsets, no extra locales; per data file its last resource id (its
		// own), its size and an unused field; then each resource's offset in its file
		Out index = new Out();
		int count = blobs.size();
		index.u8(0);
		index.u16(count);
		index.u8(4);
		index.u8(0);
		for (int i = 0; i < count; i++)
		{
			index.u16(i);
			index.s32(blobs.get(i).length);
			index.s32(0);
			Files.write(new File(out, "df" + i + "_0").toPath(), blobs.get(i));
		}
		index.u16(count);
		for (int i = 0; i < count; i++)
		{
			index.s32(0);
		}
		Files.write(new File(out, "index").toPath(), index.toByteArray());
	}

	/** The game's own name hash, so that the table and the lookups always agree. */
	static int hash(String name) throws Exception
	{
		Method m = Class.forName("unnamed.Resources").getDeclaredMethod("hashName", String.class);
		m.setAccessible(true);
		return ((Integer) m.invoke(null, name)).intValue();
	}

	// ---------------------------------------------------------------------------------------------
	// Byte listings

	/**
	 * A byte listing: whitespace-separated values, '#' starts a comment. A type word sets how the
	 * values after it are written: u8, u16 (little-endian), u16be, s32 (little-endian), s32be, or
	 * strN (a string in N bytes, padded with zeros; quote it when it holds spaces). V*N writes the
	 * value V N times.
	 */
	static byte[] listing(File f) throws IOException
	{
		Out o = new Out();
		String type = "u8";
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
		{
			for (String t : tokens(line))
			{
				if (t.matches("u8|u16|u16be|s32|s32be|str\\d+"))
				{
					type = t;
				}
				else if (type.startsWith("str"))
				{
					byte[] s = Arrays.copyOf(t.getBytes(StandardCharsets.ISO_8859_1), Integer.parseInt(type.substring(3)));
					o.write(s);
				}
				else
				{
					String[] vn = t.split("\\*");
					int v = Integer.decode(vn[0]);
					for (int n = vn.length > 1 ? Integer.parseInt(vn[1]) : 1; n > 0; n--)
					{
						switch (type)
						{
						case "u8": o.u8(v); break;
						case "u16": o.u16(v); break;
						case "u16be": o.be16(v); break;
						case "s32": o.s32(v); break;
						default: o.be32(v); break;
						}
					}
				}
			}
		}
		return o.toByteArray();
	}

	/** Splits a line at whitespace outside "quotes" (which are dropped), up to a '#' comment. */
	static List<String> tokens(String line)
	{
		List<String> list = new ArrayList<>();
		Matcher m = Pattern.compile("([^\\s\"]|\"[^\"]*\")+").matcher(line);
		while (m.find() && !m.group().startsWith("#"))
		{
			list.add(m.group().replace("\"", ""));
		}
		return list;
	}

	/** The key=value words of a token list. */
	static Map<String, String> options(List<String> t)
	{
		Map<String, String> map = new HashMap<>();
		for (String s : t)
		{
			int eq = s.indexOf('=');
			map.put(eq < 0 ? s : s.substring(0, eq), eq < 0 ? "" : s.substring(eq + 1));
		}
		return map;
	}

	static int opt(Map<String, String> o, String key, int def)
	{
		return o.containsKey(key) ? Integer.decode(o.get(key)) : def;
	}

	// ---------------------------------------------------------------------------------------------
	// Art: images, cell sprites, fonts and tunes

	/**
	 * One made resource per line:
	 * <pre>
	 * image  /name.png size=WxH [bg=RRGGBB] [fg=RRGGBB] [stripes=RRGGBB] [checker] [text="..." font=N y=N]
	 * sprite /name.spr cells=N size=WxH[,WxH..] [colors=N] [fill=RRGGBB[,..]] [index=N[,..]] [frame] [same] [origin=DX,DY]
	 * font   /namefont.png family=NAME size=N [bold] colors=RRGGBB,RRGGBB,...
	 * midi   /name.mid  tempo=BPM notes=N,N,...
	 * palette /namepal.bin colors=N rows=RRGGBB[+RRGGBB..],...
	 * </pre>
	 * An image is a plain picture: a background (transparent without bg), 20-pixel bands of the
	 * stripes colour, a checker of fg, and a line of text in fg (DejaVu Sans Bold of N pixels),
	 * centred, or with its top at y. A sprite is a blank placeholder: N cells of WxH side by side on one page name.png, an indexed
	 * PNG with index 0 transparent and colors entries (2 by default; paletted sprites need as many
	 * as their palettes), filled with index 1 (or cell i with the i-th listed index) when fill is
	 * given, only its border with frame; the fill colours go to indices 1, 2, ... (the last one
	 * for the rest). A list of sizes gives cell i the i-th size (the last one for the rest); with
	 * same, every cell shows the first cell's picture; origin is each cell's
	 * draw offset from the point it is drawn at. A sprite named .png is only its page. A palette
	 * file is the 8-byte header with the u16 stride at 4 and one palette of N colours per row:
	 * black at index 0, then the row's colours, the last repeated. A font renders the Latin-1
	 * letters of a system font into name.png (indexed: transparent plus three alpha levels of one
	 * colour), writes its name.rff, and namepal.bin with one palette row per listed colour. A midi
	 * tune plays the notes as quarter notes on one track.
	 */
	static void art(File f) throws Exception
	{
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
		{
			List<String> t = tokens(line);
			if (t.isEmpty())
			{
				continue;
			}
			String name = t.get(1);
			Map<String, String> o = options(t.subList(2, t.size()));
			switch (t.get(0))
			{
			case "image": put(name, image(o)); break;
			case "sprite": sprite(name, o); break;
			case "font": font(name, o); break;
			case "midi": put(name, midi(o)); break;
			case "palette": put(name, palette(o)); break;
			default: throw new IllegalArgumentException(line);
			}
		}
	}

	static byte[] image(Map<String, String> o) throws IOException
	{
		String[] wh = o.get("size").split("x");
		int w = Integer.parseInt(wh[0]);
		int h = Integer.parseInt(wh[1]);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		if (o.containsKey("bg"))
		{
			g.setColor(rgb(o.get("bg")));
			g.fillRect(0, 0, w, h);
		}
		if (o.containsKey("stripes"))
		{
			g.setColor(rgb(o.get("stripes")));
			for (int y = 20; y < h; y += 40)
			{
				g.fillRect(0, y, w, 20);
			}
		}
		Color fg = rgb(o.getOrDefault("fg", "000000"));
		for (int y = 0; o.containsKey("checker") && y < h; y++)
		{
			for (int x = y & 1; x < w; x += 2)
			{
				img.setRGB(x, y, fg.getRGB());
			}
		}
		if (o.containsKey("text"))
		{
			String text = o.get("text");
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(new Font("DejaVu Sans", Font.BOLD, opt(o, "font", 20)));
			FontMetrics fm = g.getFontMetrics();
			int top = opt(o, "y", (h - fm.getAscent() - fm.getDescent()) / 2);
			g.setColor(fg);
			g.drawString(text, (w - fm.stringWidth(text)) / 2, top + fm.getAscent());
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}

	/**
	 * A .spr as Sprite reads it: 4 bytes not read, then chunks of a 2-char tag, a little-endian
	 * u16 length and the body. HD: cell count, alias count, page count; FR: parts per cell; Ss and
	 * Ds: each part's source x,y and its size, doubled (bit 0 picks the page), as u16 pairs; Os:
	 * each part's draw offset, as s16 pairs.
	 */
	static void sprite(String name, Map<String, String> o) throws IOException
	{
		int cells = opt(o, "cells", 1);
		String[] sizes = o.get("size").split(",");
		int[] ws = new int[cells];
		int[] hs = new int[cells];
		int[] xs = new int[cells];
		int pageW = 0;
		int pageH = 0;
		boolean same = o.containsKey("same");
		for (int i = 0; i < cells; i++)
		{
			String[] wh = sizes[Math.min(i, sizes.length - 1)].split("x");
			ws[i] = Integer.parseInt(wh[0]);
			hs[i] = Integer.parseInt(wh[1]);
			xs[i] = same ? 0 : pageW;
			pageW = same ? Math.max(pageW, ws[i]) : pageW + ws[i];
			pageH = Math.max(pageH, hs[i]);
		}
		String[] origin = o.getOrDefault("origin", "0,0").split(",");
		Out spr = new Out();
		spr.s32(0);
		Out hd = new Out();
		hd.u16(cells);
		hd.u16(0);
		hd.u8(1);
		chunk(spr, "HD", hd);
		Out fr = new Out();
		Out ss = new Out();
		Out ds = new Out();
		Out os = new Out();
		for (int i = 0; i < cells; i++)
		{
			fr.u8(1);
			ss.u16(xs[i]);
			ss.u16(0);
			ds.u16(ws[i] * 2);
			ds.u16(hs[i] * 2);
			os.u16(Integer.parseInt(origin[0]));
			os.u16(Integer.parseInt(origin[1]));
		}
		chunk(spr, "FR", fr);
		chunk(spr, "Ss", ss);
		chunk(spr, "Ds", ds);
		chunk(spr, "Os", os);
		if (!name.endsWith(".png"))
		{
			put(name, spr.toByteArray());
		}

		int colors = opt(o, "colors", 2);
		String[] fills = o.getOrDefault("fill", "808080").split(",");
		String[] indices = o.getOrDefault("index", "1").split(",");
		int[] rgb = new int[colors];
		int[] alpha = new int[colors];
		for (int i = 1; i < colors; i++)
		{
			rgb[i] = Integer.parseInt(fills[Math.min(i - 1, fills.length - 1)], 16);
		}
		Arrays.fill(alpha, 255);
		alpha[0] = 0;
		byte[] pixels = new byte[pageW * pageH];
		for (int i = 0; i < cells && o.containsKey("fill"); i++)
		{
			int index = Integer.parseInt(indices[Math.min(i, indices.length - 1)]);
			for (int y = 0; y < hs[i]; y++)
			{
				for (int x = 0; x < ws[i]; x++)
				{
					boolean edge = x == 0 || y == 0 || x == ws[i] - 1 || y == hs[i] - 1;
					if (edge || !o.containsKey("frame"))
					{
						pixels[y * pageW + xs[i] + x] = (byte) index;
					}
				}
			}
		}
		put(name.replace(".spr", ".png"), indexedPng(pageW, pageH, pixels, rgb, alpha));
	}

	/** A palette file: 8-byte header (u16 stride at 4), then one palette of N colours per row. */
	static byte[] palette(Map<String, String> o)
	{
		int colors = opt(o, "colors", 2);
		Out pal = new Out();
		pal.s32(0);
		pal.u16(colors * 3);
		pal.u16(0);
		for (String row : o.get("rows").split(","))
		{
			String[] c = row.split("\\+");
			for (int i = 0; i < colors; i++)
			{
				int v = i == 0 ? 0 : Integer.parseInt(c[Math.min(i - 1, c.length - 1)], 16);
				pal.u8(v >> 16);
				pal.u8(v >> 8);
				pal.u8(v);
			}
		}
		return pal.toByteArray();
	}

	static void chunk(Out o, String tag, Out body)
	{
		o.write(tag.charAt(0));
		o.write(tag.charAt(1));
		o.u16(body.size());
		o.write(body.toByteArray());
	}

	/**
	 * A font as Log.loadFontChunk reads it (big-endian): version 33; text direction 1 (right),
	 * line direction 2 (down), leading, ascent, descent, space width, char spacing; char count,
	 * part count; the char codes, ascending; each char's offset in the glyph data; the glyph data:
	 * per char its advance, part count and parts (source x, y, offset x, offset y = height of the
	 * part's bottom above the baseline, width, height).
	 */
	static void font(String name, Map<String, String> o) throws IOException
	{
		Font font = new Font(o.get("family"), o.containsKey("bold") ? Font.BOLD : Font.PLAIN, opt(o, "size", 11));
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.createGraphics().getFontMetrics(font);
		int base = fm.getAscent() + 1;
		int cellH = base + fm.getDescent() + 2;
		List<Integer> codes = new ArrayList<>();
		for (int c = 0x20; c <= 0xFF; c++)
		{
			if ((c < 0x7F || c >= 0xA0) && c != 0xAD && font.canDisplay(c))
			{
				codes.add(c);
			}
		}
		int n = codes.size();
		int[][] box = new int[n][]; // minX, minY, maxX, maxY of the ink; null for none
		BufferedImage[] glyphs = new BufferedImage[n];
		int ascent = 0;
		int descent = 0;
		for (int i = 0; i < n; i++)
		{
			int c = codes.get(i);
			BufferedImage gi = new BufferedImage(fm.charWidth(c) + 4, cellH, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = gi.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g.setFont(font);
			g.setColor(Color.WHITE);
			g.drawString(String.valueOf((char) c), 2, base);
			g.dispose();
			glyphs[i] = gi;
			for (int y = 0; y < gi.getHeight(); y++)
			{
				for (int x = 0; x < gi.getWidth(); x++)
				{
					if (level(gi.getRGB(x, y)) != 0)
					{
						int[] b = box[i] == null ? (box[i] = new int[] {x, y, x, y}) : box[i];
						b[0] = Math.min(b[0], x);
						b[1] = Math.min(b[1], y);
						b[2] = Math.max(b[2], x);
						b[3] = Math.max(b[3], y);
					}
				}
			}
			if (box[i] != null && c < 0x7F)
			{
				ascent = Math.max(ascent, base - box[i][1]);
				descent = Math.max(descent, box[i][3] + 1 - base);
			}
		}

		// The glyphs go side by side in rows 256 pixels wide, as the source coordinates are bytes.
		int[][] place = new int[n][];
		int x = 0;
		int y = 0;
		int rowH = 0;
		for (int i = 0; i < n; i++)
		{
			if (box[i] == null)
			{
				continue;
			}
			int w = box[i][2] - box[i][0] + 1;
			if (x + w > 256)
			{
				x = 0;
				y += rowH + 1;
				rowH = 0;
			}
			place[i] = new int[] {x, y};
			x += w + 1;
			rowH = Math.max(rowH, box[i][3] - box[i][1] + 1);
		}
		int sheetH = y + rowH;
		if (sheetH > 256)
		{
			throw new IllegalArgumentException(name + ": the glyphs do not fit in 256x256");
		}
		byte[] pixels = new byte[256 * sheetH];
		ByteArrayOutputStream rff = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(rff);
		Out glyphData = new Out();
		int parts = 0;
		int[] offsets = new int[n];
		for (int i = 0; i < n; i++)
		{
			offsets[i] = glyphData.size();
			glyphData.u8(fm.charWidth(codes.get(i)));
			int[] b = box[i];
			glyphData.u8(b == null ? 0 : 1);
			if (b == null)
			{
				continue;
			}
			parts++;
			glyphData.u8(place[i][0]);
			glyphData.u8(place[i][1]);
			glyphData.u8(b[0] - 2);
			glyphData.u8(base - b[3] - 1);
			glyphData.u8(b[2] - b[0] + 1);
			glyphData.u8(b[3] - b[1] + 1);
			for (int gy = b[1]; gy <= b[3]; gy++)
			{
				for (int gx = b[0]; gx <= b[2]; gx++)
				{
					pixels[(place[i][1] + gy - b[1]) * 256 + place[i][0] + gx - b[0]] = (byte) level(glyphs[i].getRGB(gx, gy));
				}
			}
		}
		d.writeByte(33);
		d.writeByte(1);
		d.writeByte(2);
		d.writeByte(opt(o, "leading", 1));
		d.writeByte(ascent);
		d.writeByte(descent);
		d.writeByte(fm.charWidth(' '));
		d.writeByte(0);
		d.writeShort(n);
		d.writeShort(parts);
		for (int c : codes)
		{
			d.writeShort(c);
		}
		for (int off : offsets)
		{
			d.writeShort(off);
		}
		d.write(glyphData.toByteArray());
		put(name.replace(".png", ".rff"), rff.toByteArray());

		// One palette row per colour: index 0 (transparent) and the three alpha levels.
		String[] colors = o.get("colors").split(",");
		Out pal = new Out();
		pal.s32(0);
		pal.u16(12);
		pal.u16(0);
		for (String c : colors)
		{
			pal.u8(0);
			pal.u16(0);
			for (int k = 1; k < 4; k++)
			{
				int v = Integer.parseInt(c, 16);
				pal.u8(v >> 16);
				pal.u8(v >> 8);
				pal.u8(v);
			}
		}
		put(name.replace(".png", "pal.bin"), pal.toByteArray());
		int first = Integer.parseInt(colors[0], 16);
		put(name, indexedPng(256, sheetH, pixels, new int[] {0, first, first, first}, new int[] {0, 255, 170, 85}));
	}

	/** The palette index of an anti-aliased pixel: 0 clear, then 1 (solid) to 3 (faint). */
	static int level(int argb)
	{
		int a = argb >>> 24;
		return a > 212 ? 1 : a > 127 ? 2 : a > 42 ? 3 : 0;
	}

	/** An indexed PNG with PLTE and tRNS, 8 bits per pixel. */
	static byte[] indexedPng(int w, int h, byte[] pixels, int[] rgb, int[] alpha) throws IOException
	{
		Out png = new Out();
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		Out ihdr = new Out();
		ihdr.be32(w);
		ihdr.be32(h);
		ihdr.write(new byte[] {8, 3, 0, 0, 0});
		pngChunk(png, "IHDR", ihdr);
		Out plte = new Out();
		Out trns = new Out();
		for (int i = 0; i < rgb.length; i++)
		{
			plte.u8(rgb[i] >> 16);
			plte.u8(rgb[i] >> 8);
			plte.u8(rgb[i]);
			trns.u8(alpha[i]);
		}
		pngChunk(png, "PLTE", plte);
		pngChunk(png, "tRNS", trns);
		Out idat = new Out();
		DeflaterOutputStream z = new DeflaterOutputStream(idat);
		for (int y = 0; y < h; y++)
		{
			z.write(0);
			z.write(pixels, y * w, w);
		}
		z.close();
		pngChunk(png, "IDAT", idat);
		pngChunk(png, "IEND", new Out());
		return png.toByteArray();
	}

	static void pngChunk(Out png, String type, Out body)
	{
		byte[] tag = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(tag);
		crc.update(body.toByteArray());
		png.be32(body.size());
		png.write(tag);
		png.write(body.toByteArray());
		png.be32((int) crc.getValue());
	}

	/** A format 0 MIDI file: the tempo, then each note for one quarter (96 ticks). */
	static byte[] midi(Map<String, String> o)
	{
		Out track = new Out();
		int tempo = 60000000 / opt(o, "tempo", 120);
		track.write(new byte[] {0, (byte) 0xFF, 0x51, 3});
		track.u8(tempo >> 16);
		track.u8(tempo >> 8);
		track.u8(tempo);
		for (String note : o.get("notes").split(","))
		{
			int n = Integer.parseInt(note);
			track.write(new byte[] {0, (byte) 0x90, (byte) n, 80, 0x60, (byte) 0x80, (byte) n, 0});
		}
		track.write(new byte[] {0, (byte) 0xFF, 0x2F, 0});
		Out mid = new Out();
		mid.write("MThd".getBytes(StandardCharsets.ISO_8859_1));
		mid.be32(6);
		mid.be16(0);
		mid.be16(1);
		mid.be16(96);
		mid.write("MTrk".getBytes(StandardCharsets.ISO_8859_1));
		mid.be32(track.size());
		mid.write(track.toByteArray());
		return mid.toByteArray();
	}

	static Color rgb(String hex)
	{
		return new Color(Integer.parseInt(hex, 16));
	}

	// ---------------------------------------------------------------------------------------------
	// Team data

	/** Player position codes, in the order of the position texts 33 on (a player holds 0-15). */
	static final List<String> POSITIONS = List.of("GK", "RB", "RCB", "CB", "LCB", "LB", "RM", "RCM", "CM", "LCM", "LM",
			"RW", "AM", "LW", "DM", "RF");

	/**
	 * /tdata.bin as Assets reads it, from lines ('#' starts a comment):
	 * <pre>
	 * colour NAME RRGGBB CLASS       the next colour entry (kits clash when their classes are equal,
	 *                                8 counting as 1, or when one is 9 and the other 2 or 9)
	 * team ID rating=R formation=F tactics=A,B,C home=KIT away=KIT
	 *   POS NUMBER "NAME" STATS LOOKS   18 players, in squad order
	 * </pre>
	 * Teams come in id order from 0. KIT is MAIN,SECOND,THIRD,FOURTH,STYLE: colour names for the
	 * kit bytes +20 (main), +21 (second), +19 and +22, and the style in the top bits of +20 (1: the
	 * second colour also on palette rows 1 and 3, 2: on row 3 only). The formation (0-12) and
	 * tactic A go into byte +27, tactics B and C into +28, the rating into +29; bytes +0 to +18
	 * are not read. A player is POS (a name from {@link #POSITIONS}), the shirt number, the name
	 * (UTF-8, at most 16 bytes), ten stat digits 0-7 (stat k in bits 3k of a little-endian int) and
	 * four looks codes a,b,c,d (the int's bits 30-31, then the last byte's bits 0-2, 6-7 and 4).
	 * <p>
	 * The file: one 4-byte pointer, the colour table (4 bytes each: the colour little-endian, then
	 * the class), then at the pointer the team count and each team record's u16 offset, then the
	 * records.
	 */
	static byte[] teams(File f) throws IOException
	{
		Map<String, Integer> colours = new LinkedHashMap<>();
		Out table = new Out();
		List<Out> records = new ArrayList<>();
		Out rec = null;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
		{
			List<String> t = tokens(line);
			if (t.isEmpty())
			{
				continue;
			}
			if (t.get(0).equals("colour"))
			{
				colours.put(t.get(1), colours.size());
				table.u16(Integer.parseInt(t.get(2), 16));
				table.u8(Integer.parseInt(t.get(2), 16) >> 16);
				table.u8(Integer.parseInt(t.get(3)));
			}
			else if (t.get(0).equals("team"))
			{
				if (Integer.parseInt(t.get(1)) != records.size())
				{
					throw new IllegalArgumentException(f + ": team " + t.get(1) + " out of order");
				}
				Map<String, String> o = options(t.subList(2, t.size()));
				String[] tactics = o.get("tactics").split(",");
				rec = new Out();
				records.add(rec);
				rec.write(new byte[19]);
				for (String side : new String[] {"home", "away"})
				{
					String[] kit = o.get(side).split(",");
					int[] c = new int[4];
					for (int i = 0; i < 4; i++)
					{
						Integer index = colours.get(kit[i]);
						if (index == null)
						{
							throw new IllegalArgumentException(f + ": no colour " + kit[i]);
						}
						c[i] = index;
					}
					rec.u8(c[2]);
					rec.u8(c[0] | Integer.parseInt(kit[4]) << 6);
					rec.u8(c[1]);
					rec.u8(c[3]);
				}
				rec.u8(opt(o, "formation", 0) << 4 | Integer.parseInt(tactics[0]));
				rec.u8(Integer.parseInt(tactics[1]) | Integer.parseInt(tactics[2]) << 4);
				rec.u8(opt(o, "rating", 50));
			}
			else
			{
				byte[] name = t.get(2).getBytes(StandardCharsets.UTF_8);
				int pos = POSITIONS.indexOf(t.get(0));
				if (pos < 0 || name.length == 0 || name.length > 16)
				{
					throw new IllegalArgumentException(f + ": " + line);
				}
				String[] looks = t.get(4).split(",");
				int stats = Integer.parseInt(looks[0]) << 30;
				for (int k = 0; k < 10; k++)
				{
					stats |= (t.get(3).charAt(k) - '0') << 3 * k;
				}
				rec.u8(pos << 4 | name.length & 15);
				rec.write(name);
				rec.s32(stats);
				rec.u8(Integer.parseInt(t.get(1)));
				rec.u8(Integer.parseInt(looks[1]) | Integer.parseInt(looks[3]) << 4 | Integer.parseInt(looks[2]) << 6);
			}
		}
		Out o = new Out();
		o.u8(1);
		int at = 5 + table.size();
		o.s32(at);
		o.write(table.toByteArray());
		o.u8(records.size());
		at += 1 + 2 * records.size();
		for (Out r : records)
		{
			o.u16(at);
			at += r.size();
		}
		for (Out r : records)
		{
			o.write(r.toByteArray());
		}
		if (at > 0xFFFF)
		{
			throw new IllegalArgumentException(f + ": the team records must end below 64 KB");
		}
		return o.toByteArray();
	}

	// ---------------------------------------------------------------------------------------------
	// Menu packets

	/** A line of a menu file with the lines indented under it. */
	static class Line
	{
		int indent;
		List<String> t;
		List<Line> kids = new ArrayList<>();

		String word(int i)
		{
			return t.get(i);
		}

		int num(int i)
		{
			return Integer.decode(t.get(i));
		}

		boolean isNode()
		{
			return t.get(0).matches("box|leaf|item|branch");
		}

		Line node()
		{
			return kids.stream().filter(Line::isNode).findFirst().orElse(null);
		}

		List<Line> kids(String regex)
		{
			return kids.stream().filter(k -> k.t.get(0).matches(regex)).collect(Collectors.toList());
		}
	}

	/** Record kinds: type byte and the byte widths of the fields after the visible byte (3 = RGB). */
	static final Map<String, String> RECORDS = Map.of(
			"cell", "1:111", "row", "3:11", "box", "5:1133311", "bar", "6:11141",
			"string", "7:112111", "text", "8:11211113", "number", "12:11114", "panel", "16:1114444");

	static final List<String> KEYS = List.of("left", "right", "up", "down", "fire", "back", "confirm", "zero");

	static final List<String> OPS = List.of("goto", "goto-nosave", "return", "return-nosave", "inc", "dec", "action", "setting");

	/**
	 * A screen packet /menuNN.bin as Assets reads it, from a text description (lines; '#' starts a
	 * comment; a line belongs to the nearest line above it that is indented less). Top level:
	 * <pre>
	 * default N                      the state opened when no other is asked for
	 * sprite NAME [PALETTE]          the next sprite slot ("-" leaves it empty)
	 * font SLOT                      the next font entry: the sprite slot of a font
	 * record NAME KIND FIELDS.. [hidden]   the next record (index = order)
	 * target NAME                    a branch target: patches applied while its item is selected,
	 *                                then one node, drawn at the item's position
	 * state N [font=F colors=C left=ID right=ID bar=RECORD inset=X lift=Y]
	 *                                a state; under it var, loop1, loop2 lines and one root node
	 * </pre>
	 * A state's options are its soft keys: font entry and colour row, left and right text ids (0
	 * and 0: none), the record drawn behind them along the bottom, the labels' inset from the sides
	 * and the height of their bottom above the screen's. Its item count is the number of its items.
	 * <p>
	 * Record kinds and fields (byte 0 is the type, byte 1 visible): cell SLOT CELL ROW; row SLOT
	 * ROW; box W H FILL LINE SHADOW SHADOWFLAG TEXTURE (255 = none); bar SLOT COUNT FULL VALUE ROW;
	 * string W H ID OFFSET FONT COLORS; text W H ID OFFSET FONT COLORS VCENTER BOXRGB; number
	 * DIGITS PAD FONT COLORS VALUE; panel W H TYPE P5 P6; raw TYPE BYTES.. (the visible byte
	 * included). Missing trailing fields are 0.
	 * <p>
	 * Nodes (children indented under a box):
	 * <pre>
	 * box X Y W H [rec=R] [alt=R] [scroll] [shift] [hold=R]    a container
	 * leaf X Y W H R|- [left|right|center] [element=E]         one record
	 * item X Y W H TARGET                                      a selectable branch
	 * branch X Y W H TARGET                                    a branch that is not selectable
	 * </pre>
	 * Under an item or branch, and at the top of a target, patches: "set R BYTE VALUES.." (BYTE =
	 * the index in the record, 1 = visible; a value is N, be16:N, be32:N or rgb:RRGGBB), "reg R
	 * BYTE N REGISTER" (the register's value in N bytes, most significant first), "canscroll R BYTE
	 * N". Under an item, its keys: "event N" (for handleKeyEvent), "steps LEFT RIGHT" (selection
	 * steps of the left and right keys) and "on KEY OP [ARG] [EXTRA] [if REGISTER ALT]" (ALT
	 * replaces ARG while the register is 0). KEY: left, right, up, down, fire, back (right soft
	 * key), confirm (left soft key and fire), zero. OP: goto STATE (writes the registers back and
	 * remembers this state), goto-nosave STATE, return (writes back, goes to the remembered state),
	 * return-nosave, inc REGISTER, dec REGISTER, action N (handleMenuAction), setting VALUE INDEX
	 * (settings2[INDEX] = VALUE). Under a state: "var REG [setting=INDEX] [range=N] [value=V]" (a
	 * register, wrapping in 0..N-1, read from and written back to settings2[INDEX] or set to V),
	 * "loop1|loop2 MAX WORD V.." (the horizontal and vertical scroll records).
	 */
	static byte[] menu(File f) throws IOException
	{
		List<Line> top = new ArrayList<>();
		List<Line> open = new ArrayList<>();
		for (String text : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
		{
			Line line = new Line();
			line.t = tokens(text);
			if (line.t.isEmpty())
			{
				continue;
			}
			line.indent = text.indexOf(line.t.get(0).charAt(0));
			while (!open.isEmpty() && open.get(open.size() - 1).indent >= line.indent)
			{
				open.remove(open.size() - 1);
			}
			(open.isEmpty() ? top : open.get(open.size() - 1).kids).add(line);
			open.add(line);
		}

		int defaultState = 0;
		List<Line> sprites = new ArrayList<>();
		List<Integer> fonts = new ArrayList<>();
		Map<String, Integer> records = new LinkedHashMap<>();
		List<byte[]> recordBytes = new ArrayList<>();
		Map<String, Integer> targets = new LinkedHashMap<>();
		List<Line> targetLines = new ArrayList<>();
		TreeMap<Integer, Line> states = new TreeMap<>();
		for (Line l : top)
		{
			switch (l.word(0))
			{
			case "default": defaultState = l.num(1); break;
			case "sprite": sprites.add(l); break;
			case "font": fonts.add(l.num(1)); break;
			case "record":
				records.put(l.word(1), records.size());
				recordBytes.add(record(l.t.subList(2, l.t.size())));
				break;
			case "target":
				targets.put(l.word(1), targets.size());
				targetLines.add(l);
				break;
			case "state": states.put(l.num(1), l); break;
			default: throw new IllegalArgumentException(f + ": " + l.t);
			}
		}
		Menu m = new Menu(records, targets);
		Out o = m.out;
		o.write(new byte[17]);
		o.set8(16, defaultState);

		o.set16(12, o.size());
		o.u8(sprites.size());
		for (Line s : sprites)
		{
			String name = s.word(1).equals("-") ? "" : s.word(1);
			String palette = s.t.size() > 2 ? s.word(2) : "";
			o.write((name + "\0" + palette + "\0\0").getBytes(StandardCharsets.ISO_8859_1));
		}

		// The record block starts with the u16 offset of each record from the block's start.
		int block = o.size();
		o.set16(6, block);
		int at = recordBytes.size() * 2;
		for (byte[] r : recordBytes)
		{
			o.u16(at);
			at += r.length;
		}
		for (byte[] r : recordBytes)
		{
			o.write(r);
		}
		o.set16(8, o.size());
		for (int slot : fonts)
		{
			o.write(new byte[] {(byte) slot, 0, 0, 0, 0, 0});
		}

		int table = o.size();
		o.set16(2, table);
		int count = states.isEmpty() ? 0 : states.lastKey() + 1;
		o.u8(count);
		o.write(new byte[count * 2]);
		for (int i = 0; i < count; i++)
		{
			o.set16(table + 1 + 2 * i, o.size());
			m.state(states.get(i));
		}

		table = o.size();
		o.set16(4, table);
		o.write(new byte[targetLines.size() * 2]);
		for (int i = 0; i < targetLines.size(); i++)
		{
			o.set16(table + 2 * i, o.size());
			o.u8(0);
			m.patches(targetLines.get(i));
			m.node(targetLines.get(i).node());
		}
		return o.toByteArray();
	}

	static byte[] record(List<String> t)
	{
		Out o = new Out();
		boolean hidden = t.get(t.size() - 1).equals("hidden");
		List<String> fields = t.subList(1, t.size() - (hidden ? 1 : 0));
		if (t.get(0).equals("raw"))
		{
			fields.forEach(v -> o.u8(Integer.decode(v)));
			return o.toByteArray();
		}
		String[] kind = RECORDS.get(t.get(0)).split(":");
		o.u8(Integer.parseInt(kind[0]));
		o.u8(hidden ? 0 : 1);
		for (int i = 0; i < kind[1].length(); i++)
		{
			String v = i < fields.size() ? fields.get(i) : "0";
			switch (kind[1].charAt(i))
			{
			case '1': o.u8(byteValue(v)); break;
			case '2': o.be16(Integer.decode(v)); break;
			case '3': o.be16(Integer.parseInt(v, 16) >> 8); o.u8(Integer.parseInt(v, 16)); break;
			default: o.be32(Integer.decode(v)); break;
			}
		}
		return o.toByteArray();
	}

	static int byteValue(String v)
	{
		int b = Integer.decode(v);
		if (b < -128 || b > 255)
		{
			throw new IllegalArgumentException(v + " does not fit in a byte");
		}
		return b;
	}

	/** Writes the states, nodes, patches and keys of one packet. */
	static class Menu
	{
		final Out out = new Out();
		final Map<String, Integer> records;
		final Map<String, Integer> targets;

		Menu(Map<String, Integer> records, Map<String, Integer> targets)
		{
			this.records = records;
			this.targets = targets;
		}

		int rec(String name)
		{
			if (name.equals("-"))
			{
				return 255;
			}
			Integer r = records.get(name);
			if (r == null)
			{
				throw new IllegalArgumentException("no record " + name);
			}
			return r;
		}

		/** A state record; a missing state gets one that draws nothing and has no keys. */
		void state(Line s)
		{
			Map<String, String> o = options(s == null ? List.of() : s.t.subList(2, s.t.size()));
			out.u8(opt(o, "font", 0));
			out.u8(opt(o, "colors", 0));
			out.be16(opt(o, "left", 0));
			out.be16(opt(o, "right", 0));
			out.u8(o.containsKey("bar") ? rec(o.get("bar")) : 255);
			out.u8(opt(o, "inset", 0) | opt(o, "lift", 0) << 4);
			int items = out.size();
			out.u8(0);
			List<Line> vars = s == null ? List.of() : s.kids("var");
			out.u8(vars.size() * 6);
			for (Line v : vars)
			{
				Map<String, String> vo = options(v.t.subList(2, v.t.size()));
				out.u8(v.num(1));
				out.u8(opt(vo, "range", 0) & 0x3F | (vo.containsKey("setting") ? 0x40 : 0));
				out.s32(vo.containsKey("setting") ? opt(vo, "setting", 0) : opt(vo, "value", 0));
			}
			out.u16(0);
			for (String loop : new String[] {"loop1", "loop2"})
			{
				List<Line> l = s == null ? List.of() : s.kids(loop);
				if (l.isEmpty())
				{
					out.u8(0);
					continue;
				}
				Line r = l.get(0);
				out.u8(1 + 2 * (r.t.size() - 2));
				out.u8(r.num(1));
				for (int i = 2; i < r.t.size(); i++)
				{
					out.u16(r.num(i));
				}
			}
			Line root = s == null ? null : s.node();
			if (root == null)
			{
				out.write(new byte[10]);
			}
			else
			{
				out.set8(items, node(root));
			}
		}

		/** Writes a node and its subtree; returns the number of items in it. */
		int node(Line n)
		{
			String kind = n.word(0);
			Map<String, String> o = options(n.t.subList(5, n.t.size()));
			int flags = kind.equals("leaf") ? 2 : kind.equals("item") ? 0x83 : kind.equals("branch") ? 3 : 0;
			if (kind.equals("box"))
			{
				flags |= (o.containsKey("rec") ? 0x80 : 0) | (o.containsKey("alt") ? 0x40 : 0) | (o.containsKey("scroll") ? 0x20 : 0)
						| (o.containsKey("shift") ? 0x10 : 0) | (o.containsKey("hold") ? 0x08 : 0);
			}
			out.u8(flags);
			for (int i = 1; i <= 4; i++)
			{
				out.u16(n.num(i));
			}
			switch (kind)
			{
			case "leaf":
				out.u8(rec(n.word(5)));
				int anchor = o.containsKey("right") ? 1 : o.containsKey("center") ? 2 : 0;
				out.u8(anchor | opt(o, "element", 0) << 2);
				return 0;
			case "item":
			case "branch":
				Integer target = targets.get(n.word(5));
				if (target == null)
				{
					throw new IllegalArgumentException("no target " + n.word(5));
				}
				out.u8(target);
				patches(n);
				if (kind.equals("item"))
				{
					keys(n);
					return 1;
				}
				return 0;
			default:
				List<Line> children = n.kids.stream().filter(Line::isNode).collect(Collectors.toList());
				out.u8(children.size());
				for (String key : new String[] {"rec", "alt", "scroll", "hold"})
				{
					if (o.containsKey(key))
					{
						out.u8(key.equals("scroll") ? 0 : rec(o.get(key)));
					}
				}
				int items = 0;
				for (Line c : children)
				{
					items += node(c);
				}
				return items;
			}
		}

		/** The patch list under a line: count, then record, offset, mode and bytes each. */
		void patches(Line n)
		{
			List<Line> list = n.kids("set|reg|canscroll");
			out.u8(list.size());
			for (Line p : list)
			{
				out.u8(rec(p.word(1)));
				out.u8(p.num(2) - 1);
				if (p.word(0).equals("set"))
				{
					Out bytes = new Out();
					for (String v : p.t.subList(3, p.t.size()))
					{
						String[] tv = v.split(":");
						switch (tv[0])
						{
						case "be16": bytes.be16(Integer.decode(tv[1])); break;
						case "be32": bytes.be32(Integer.decode(tv[1])); break;
						case "rgb": bytes.be16(Integer.parseInt(tv[1], 16) >> 8); bytes.u8(Integer.parseInt(tv[1], 16)); break;
						default: bytes.u8(Integer.decode(v)); break;
						}
					}
					out.u8(bytes.size());
					out.write(bytes.toByteArray());
				}
				else
				{
					out.u8((p.word(0).equals("reg") ? 0x80 : 0x40) | p.num(3));
					out.u8(p.word(0).equals("reg") ? p.num(4) : 0);
				}
			}
		}

		/** An item's key block: the header, the command byte count and the commands. */
		void keys(Line n)
		{
			int event = 255;
			int left = 0;
			int right = 0;
			Out cmds = new Out();
			for (Line k : n.kids("event|steps|on"))
			{
				if (k.word(0).equals("event"))
				{
					event = k.num(1);
				}
				else if (k.word(0).equals("steps"))
				{
					left = k.num(1);
					right = k.num(2);
				}
				else
				{
					List<String> t = new ArrayList<>(k.t);
					int cond = t.indexOf("if");
					List<String> ifPart = cond < 0 ? List.of() : t.subList(cond + 1, t.size());
					List<String> args = t.subList(3, cond < 0 ? t.size() : cond);
					int op = OPS.indexOf(t.get(2));
					cmds.u8(op | KEYS.indexOf(t.get(1)) << 4 | (cond < 0 ? 0 : 0x80));
					cmds.u8(args.isEmpty() ? 0 : Integer.decode(args.get(0)));
					for (String v : ifPart)
					{
						cmds.u8(Integer.decode(v));
					}
					if (op == 7)
					{
						cmds.u8(Integer.decode(args.get(1)));
					}
				}
			}
			out.s32(event << 24 | (right & 63) << 18 | (left & 63) << 12);
			out.u8(cmds.size());
			out.write(cmds.toByteArray());
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Texts

	/**
	 * Writes /hdr and, per language file, each chunk into /t_&lt;code&gt;&lt;chunk&gt;. A language file has sections
	 * "[header FIRST-LAST]" and "[chunk N FIRST-LAST]" (N = 1, 2, ... in order, each range going on
	 * from the one before; anything after the ']' is a comment) and under them lines "ID TEXT"
	 * (TEXT is the rest of the line, kept as it is; an ID alone is an empty string; lines starting
	 * with '#' are comments). Ids left out are empty strings. The header strings are ids 0-LAST;
	 * chunk N is loaded by the code as a whole, each in its own group. All language files must have
	 * the same sections.
	 */
	static void packText(File dir, File out) throws IOException
	{
		File[] files = dir.listFiles((d, n) -> n.endsWith(".txt"));
		Arrays.sort(files);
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
		h.writeByte(1); // one file per chunk, read whole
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
			for (int c = 1; c <= chunkCount; c++)
			{
				ByteArrayOutputStream t = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(t);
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
				Files.write(new File(out, "t_" + codes.get(l) + c).toPath(), t.toByteArray());
			}
		}
	}

	/** Section 0 is the header; section n is chunk n. Each string is UTF-16BE. */
	static List<List<byte[]>> readSections(File f) throws IOException
	{
		List<List<byte[]>> sections = new ArrayList<>();
		List<byte[]> current = null;
		int firstId = 0;
		int nextId = 0;
		Pattern section = Pattern.compile("\\[(header|chunk (\\d+)) (\\d+)-(\\d+)\\].*");
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
		{
			Matcher m = section.matcher(line);
			if (m.matches())
			{
				firstId = Integer.parseInt(m.group(3));
				int chunk = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
				if (chunk != sections.size() || firstId != nextId)
				{
					throw new IllegalArgumentException(f + ": " + line);
				}
				nextId = Integer.parseInt(m.group(4)) + 1;
				current = new ArrayList<>();
				for (int i = firstId; i < nextId; i++)
				{
					current.add(new byte[0]);
				}
				sections.add(current);
			}
			else if (!line.isEmpty() && !line.startsWith("#"))
			{
				int space = line.indexOf(' ');
				int id = Integer.parseInt(space < 0 ? line : line.substring(0, space));
				String text = space < 0 ? "" : line.substring(space + 1);
				current.set(id - firstId, text.getBytes(StandardCharsets.UTF_16BE));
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

	// ---------------------------------------------------------------------------------------------
	// Files and bytes

	static void listFiles(File dir, String prefix, List<String> names)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		Arrays.sort(files);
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

	/** A byte buffer with the little- and big-endian writers the formats need. */
	static class Out extends ByteArrayOutputStream
	{
		void u8(int v)
		{
			write(v);
		}

		void u16(int v)
		{
			write(v);
			write(v >> 8);
		}

		void s32(int v)
		{
			u16(v);
			u16(v >> 16);
		}

		void be16(int v)
		{
			write(v >> 8);
			write(v);
		}

		void be32(int v)
		{
			be16(v >> 16);
			be16(v);
		}

		@Override
		public void write(byte[] b)
		{
			write(b, 0, b.length);
		}

		void set8(int pos, int v)
		{
			buf[pos] = (byte) v;
		}

		/** Overwrites the little-endian u16 at pos. */
		void set16(int pos, int v)
		{
			buf[pos] = (byte) v;
			buf[pos + 1] = (byte) (v >> 8);
		}
	}
}
