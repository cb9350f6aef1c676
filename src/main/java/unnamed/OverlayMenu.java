package unnamed;

/**
 * The More Games overlay. Its data is the text of the /moregames resource, one entry per line
 * written name=url; without that resource the overlay is disabled and the main menu leaves its
 * entry out. Up and down choose an entry, fire or the left soft key opens its address (which ends
 * the MIDlet), the right soft key closes the overlay.
 */
public class OverlayMenu
{
	private int width;
	private int height;
	private Object[] fonts;
	private SdkString[] names;
	private String[] urls;
	private int selected;
	private boolean active;

	public OverlayMenu(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * The font states to draw with: entry 0 for the entries, entry 1 for the chosen one.
	 */
	public void setItems(Object[] items)
	{
		fonts = items;
	}

	public void setData(byte[] data)
	{
		if (data == null)
		{
			return;
		}
		String text = new String(data);
		int count = 0;
		for (int s = 0, e = 0; s >= 0; s = e < 0 ? -1 : e + 1)
		{
			e = text.indexOf('\n', s);
			if ((e < 0 ? text.substring(s) : text.substring(s, e)).indexOf('=') >= 0)
			{
				count++;
			}
		}
		names = new SdkString[count];
		urls = new String[count];
		int start = 0;
		for (int i = 0; i < count; )
		{
			int end = text.indexOf('\n', start);
			String line = (end < 0 ? text.substring(start) : text.substring(start, end)).trim();
			int eq = line.indexOf('=');
			if (eq >= 0)
			{
				names[i] = new SdkString(line.substring(0, eq));
				urls[i] = line.substring(eq + 1);
				i++;
			}
			start = end + 1;
		}
	}

	public boolean isEnabled()
	{
		return names != null && names.length > 0;
	}

	/**
	 * Shows the overlay from its first entry; the name of the list is not used, as the data holds
	 * one list.
	 */
	public void open(String name)
	{
		selected = 0;
		active = isEnabled();
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * Takes the SDK key bits of a press.
	 */
	public void handleKey(int key)
	{
		if ((key & 1) != 0)
		{
			selected = (selected + names.length - 1) % names.length;
		}
		else if ((key & 2) != 0)
		{
			selected = (selected + 1) % names.length;
		}
		else if ((key & 0x30) != 0)
		{
			Log.platformRequest(urls[selected]);
		}
		else if ((key & 0x40) != 0)
		{
			active = false;
		}
	}

	/**
	 * The overlay changes only on key presses.
	 */
	public void updateMenu()
	{
	}

	public void draw(Canvas2 g)
	{
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		int lineHeight = height / (names.length + 2);
		for (int i = 0; i < names.length; i++)
		{
			Log.restoreFontState(fonts[i == selected ? 1 : 0]);
			Log.drawString(names[i], width / 2, lineHeight * (i + 1), 17);
		}
	}
}
