/**
 * General Property Manager interface to allow other classes to be responsible for
 * getting and setting string properties.
 *
 */
interface PropertyMgr
{
	/**
	 * Implementers own the storage of string properties looked up by key.
	 */
	public String getString(String key);
    public void set(String key, String value);
}
