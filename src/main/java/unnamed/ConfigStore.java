package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Persistent key/value configuration kept in the record store.
 * Values not found in the store are looked up in the MIDlet's JAD
 * properties. The contents are loaded when the instance is created;
 * modified contents are written back with save().
 */
public final class ConfigStore
{
	/**
	 * One shared instance; the MIDlet passed on later calls is ignored.
	 */
	private static ConfigStore instance; // Singleton
	private MIDlet midlet;
	private boolean dirty = false;

	// Simple hashtable for storing the values
	private Hashtable values = new Hashtable();

	public static synchronized ConfigStore getInstance(MIDlet midlet)
			throws IOException, RecordStoreException
	{
		if (instance == null)
		{
			instance = new ConfigStore(midlet);
		}
		return instance;
	}

	private ConfigStore(MIDlet midlet) throws IOException,
			RecordStoreException
	{
		this.midlet = midlet;

		load();
	}

	/** Look up a configuration parameter by checking our internal list of
	 * read and write parameters. If the parameter is not there, check the JAD
	 * properties of the MIDlet.
	 */
	private synchronized String lookupProperty(String name)
	{
		String value;
		// Stored values take precedence; a JAD property is copied into the table on first lookup,
		// without marking the store dirty.
		if ((value = (String) values.get(name)) == null)
		{
			if (midlet != null)
			{
				value = midlet.getAppProperty(name);
				if (value != null)
				{
					values.put(name, value);
				}
			}
		}
		return value;
	}

	/** Reads a configuration property from the storage's internal table
	 * or, when needed, from the MIDlet's JAD.
	 * @param   propertyName Name of the property to read
	 * @param   defaultValue Value returned when the property is not found
	 * @return Value of the property
	 */
	public final String getString(String propertyName, String defaultValue)
	{
		String value;
		if ((value = lookupProperty(propertyName)) != null)
		{
			return value.toString();
		}
		else
		{
			return defaultValue; // no such property or not set yet.
		}
	}

	/** Loads the store contents from the RMS.
	 * This method locks the instance!
	 * @throws IOException if an IO problem occurs
	 * @throws RecordStoreException if a RMS problem occurs
	 */
	private synchronized void load() throws IOException,
			RecordStoreException
	{
		RecordStore st = null;
		DataInputStream din = null;

		// Loading discards unsaved changes, because the table is cleared and the dirty flag reset.
		dirty = false;

		values.clear();

		try
		{
			st = RecordStore.openRecordStore("RSSConfig", true);
			// An empty store gets one empty record, so record id 1 always exists for save's
			// setRecord.
			if (st.getNumRecords() == 0)
			{
				st.addRecord(null, 0, 0);
			}
			else
			{
				byte[] data = st.getRecord(1);

				if (data != null)
				{
					ByteArrayInputStream bin = new ByteArrayInputStream(
							data);
					din = new DataInputStream(bin);

					// Record layout is an int count followed by that many key/value pairs, each
					// written with writeUTF.
					int size = din.readInt();
					while (size-- > 0)
					{
						String key = din.readUTF();
						String value = din.readUTF();

						values.put(key, value);
					}
				}
			}
		}
		finally
		{
			if (din != null)
			{
				try
				{
					din.close();
				}
				catch (Exception ignore)
				{
				}
			}
			if (st != null)
			{
				try
				{
					st.closeRecordStore();
				}
				catch (Exception ignore)
				{
				}
			}
		}
	}

	/** Saves the storage to the RMS if it was modified or saving is forced.
	 * This method locks the instance!
	 * @param   force Save even when nothing was modified.
	 * @throws IOException if an IO error occurs in the record store
	 * @throws RecordStoreException if a RMS error occurs
	 */
	public final synchronized void save(boolean force) throws IOException,
			RecordStoreException
	{
		// With force false and nothing changed, the record store is not opened at all.
		if (!dirty && !force)
		{
			return; // nothing to do here.
		}

		RecordStore st = null;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);

		try
		{
			int size = values.size();
			dout.writeInt(size);
			for (Enumeration e = values.keys(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				String value = (String) values.get(key).toString();

				dout.writeUTF(key);
				dout.writeUTF(value);
			}
			byte[] data = bout.toByteArray();
			// Opened without create, so load must have run first to create the store and its
			// record.
			st = RecordStore.openRecordStore("RSSConfig", false);
			st.setRecord(1, data, 0, data.length);
		}
		finally
		{
			if (dout != null)
			{
				try
				{
					dout.close();
				}
				catch (Exception ignore)
				{
				}
			}
			if (st != null)
			{
				try
				{
					st.closeRecordStore();
				}
				catch (Exception ignore)
				{
				}
			}
		}
	}

	/** Stores a configuration property in the storage's internal table
	 * and marks the storage as modified.
	 * @param   propertyName Name of the property to set
	 * @param   value Value to assign
	 * @return  true if the property was set, false if name or value is missing
	 */
	public final synchronized boolean setValue(String propertyName,
			String value)
	{
		// Null names or values are rejected, because the Hashtable cannot hold null.
		if (value == null || propertyName == null)
			return false;

		values.put(propertyName, value);

		dirty = true;

		return true;
	}
}
