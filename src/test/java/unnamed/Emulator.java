package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;

/**
 * MicroEmulator's headless device for the tests, set up once: MIDP images, graphics and the MIDlet
 * need it. The same start as org.microemu.app.Headless.main, with the properties of the MIDlet's
 * descriptor football.jad, as the README's start command.
 */
final class Emulator
{
	private static Common emulator;
	private static boolean midletStarted;

	/** Sets up the device; the MIDlet is named but not started. */
	static synchronized void start()
	{
		if (emulator != null)
		{
			return;
		}
		System.setProperty("java.awt.headless", "true");
		try
		{
			Headless headless = new Headless();
			Field field = Headless.class.getDeclaredField("emulator");
			field.setAccessible(true);
			emulator = (Common) field.get(headless);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		List<String> params = new ArrayList<String>();
		params.add("--appclassloader");
		params.add("system");
		params.add("com.ea.sdk.SDKMIDlet");
		params.add("--propertiesjad");
		params.add("football.jad");
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
	}

	/** Starts the game's MIDlet once, as the emulator does on launch. */
	static synchronized void startMidlet()
	{
		start();
		if (!midletStarted)
		{
			midletStarted = true;
			emulator.initMIDlet(true);
		}
	}
}
