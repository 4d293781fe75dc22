/*
 * Persists the 12 static unlock flags as one record of 12 booleans in the record store named
 * "BestResults". save writes the flags through writeUnlocks and either overwrites record 1 or adds
 * the first record. loadResults reads record 1 back through readUnlocks. Record store and stream
 * errors are caught and ignored, so the flags in memory stay as they were. reset calls
 * resetUnlocks, which unlocks only level 0, and then saves.
 */
package Raldeno;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// stores the log of unlocked levels in a record store
public final class UnlockStore
{
	/**
	 * Static and shared by every instance; the index is the level number.
	 */
	public static boolean[] unlocked = new boolean[12];

	public final void save()
	{
		RecordStore store = null;
		try
		{
			// The true argument creates the store if it does not exist; a failure returns without
			// saving.
			store = RecordStore.openRecordStore("BestResults", true);
		}
		catch (RecordStoreException e)
		{

		}

		if (store == null)
		{
			return;
		}

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		try
		{
			writeUnlocks(out);
		}
		catch (IOException e)
		{
			
		}

		byte[] data = buffer.toByteArray();
		try
		{
			// Record IDs in a record store start at 1, so the first addRecord in a fresh store
			// creates record 1, which later saves overwrite.
			if (store.getNumRecords() != 0)
			{
				store.setRecord(1, data, 0, data.length);
			}
			else
			{
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		
		}
	}

	public final void loadResults()
	{
		ByteArrayInputStream buffer = null;
		try
		{
			RecordStore store = RecordStore.openRecordStore("BestResults", true);
			if (store != null &&
				store.getNumRecords() != 0) // check if a record was already stored
			{
				// The record holds 12 booleans in index order; a shorter record ends in an
				// IOException, which is caught after the flags read so far are set.
				buffer = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream in = new DataInputStream(buffer);
				readUnlocks(in);
			}
			store.closeRecordStore();
		}
		catch (RecordStoreException e)
		{
		
		}
		catch (IOException e)
		{
		
		}
	}
	
	public final void reset()
	{
		resetUnlocks();
		save();
	}

	private static void readUnlocks(DataInputStream in) throws IOException
	{
		for (int i = 0; i < 12; i++)
		{
			unlocked[i] = in.readBoolean();
		}
	}

	private static void writeUnlocks(DataOutputStream out) throws IOException
	{
		for (int i = 0; i < 12; i++)
		{
			out.writeBoolean(unlocked[i]);
		}
	}
	
	/**
	 * Unlocks the level after the given one; finishing the last level does nothing.
	 */
	public static void unlockLevel(int level)
	{
		// For example, unlockLevel(3) sets index 4.
		if (level + 1 < unlocked.length)
		{
			unlocked[level + 1] = true;
		}
	}

	public static void resetUnlocks()
	{
		for (int l = 0; l < 12; l++)
		{
			// Only l = 0 satisfies l < 1, so level 0 alone starts unlocked.
			unlocked[l] = (l < 1);
		}
	}



}
