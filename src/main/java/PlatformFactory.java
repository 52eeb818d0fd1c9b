/**
 * The PlatformFactory class returns the appropriate platform instance.
 * 
 */
public final class PlatformFactory
{
	/**
	 * This field is never read; createInstance always builds a new platform.
	 */
	private static PlatformFactory instance = new 
	PlatformFactory();
	
	/**
	 * Constructs an instance of PlatformFactory
	 */
	protected PlatformFactory()
	{
	}

	/**
	 * Returns an instance of the appropriate Platform class.
	 */
	public static GraphicsContext createInstance()
	{
		// A new DefaultPlatform comes back on every call.
		return new DefaultPlatform();
	}
}
