/*
 * Persists game data in RMS record stores, one store per key with its value in record 1 encoded by
 * DataOutputStream. Readers open a store without creating it and report a missing store or any
 * error as -1, null or an empty string; writers replace record 1 of an existing store or create
 * the store and add the record. Exceptions are caught in every method, so callers learn of
 * failures only through those return values. initDefaults uses exists and the writers to seed four
 * stores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveStore {

    /**
     * Opening with create set to false throws when the store is absent, which the catch turns into
     * false; a found store is closed at once so its open count is unchanged.
     */
    public static boolean exists(String s) {
        try {
            RecordStore recordstore = null;
            if ((recordstore = RecordStore.openRecordStore(s, false)) == null)
                return false;
            recordstore.closeRecordStore();
            return true;
        } catch(Exception exception) {
            return false;
        }
    }

    /**
     * Reads a 4-byte big-endian int from record 1. A missing store or any failure gives -1, so a
     * stored -1 looks the same as no value.
     */
    public static int readInt2(String s) {
        RecordStore recordstore = null;
        try {
            int i;
            if ((recordstore = RecordStore.openRecordStore(s, false)) != null) {
                byte abyte0[] = recordstore.getRecord(1);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
                DataInputStream datainputstream;
                i = (datainputstream = new DataInputStream(bytearrayinputstream)).readInt();
                datainputstream.close();
                bytearrayinputstream.close();
                recordstore.closeRecordStore();
            } else {
                i = -1;
            }
            return i;
        } catch(Exception exception) {
            // A store opened before the failure is closed, so its open count stays balanced.
            if (recordstore != null)
                try { recordstore.closeRecordStore(); } catch(Exception closing) {}
            return -1;
        }
    }

    /**
     * Writes i as a 4-byte record. An existing store has record 1 replaced in place; otherwise the
     * store is created and the record added, which in a new store receives ID 1, so readInt2 finds
     * it.
     */
    public static void writeInt2(String s, int i) {
    	try {
    		if (exists(s)) {
    			RecordStore recordstore = RecordStore.openRecordStore(s, true);
    			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
    			dataoutputstream.writeInt(i);
    			byte abyte0[] = bytearrayoutputstream.toByteArray();
    			recordstore.setRecord(1, abyte0, 0, abyte0.length);
    			dataoutputstream.close();
    			bytearrayoutputstream.close();
    			recordstore.closeRecordStore();
            } else {
            	RecordStore recordstore = null;
            	if ((recordstore = RecordStore.openRecordStore(s, true)) == null) {
            		return;
            	} else {
            		ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            		DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
            		dataoutputstream.writeInt(i);
            		byte abyte0[] = bytearrayoutputstream.toByteArray();
            		recordstore.addRecord(abyte0, 0, abyte0.length);
            		dataoutputstream.close();
                	bytearrayoutputstream.close();
                	recordstore.closeRecordStore();
            	}
            }
        } catch(Exception exception) {
        	return;
        }
    }

    /**
     * Reads i ints from record 1. A record shorter than i * 4 bytes makes readInt throw and yields
     * null; a longer one has its extra ints ignored, e.g. reading 6 from a 31-int record returns
     * the first 6.
     */
    public static int[] readIntArray(String s, int i) {
    	int aint[] = new int[i];
    	RecordStore recordstore = null;
    	try {
    		if ((recordstore = RecordStore.openRecordStore(s, false)) != null) {
    			byte abyte0[] = recordstore.getRecord(1);
    			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
    			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
    			for(int j = 0; j < aint.length; j++)
    				aint[j] = datainputstream.readInt();
    			datainputstream.close();
    			bytearrayinputstream.close();
    			recordstore.closeRecordStore();
    		} else {
    			aint = null;
    		}
    		return aint;
    	} catch(Exception exception) {
    		if (recordstore != null)
    			try { recordstore.closeRecordStore(); } catch(Exception closing) {}
    		return null;
    	}
    }

    /**
     * Stores each element as 4 bytes, so a 6-element array gives a 24-byte record; readIntArray
     * must be asked for the same count to get all of it back.
     */
    public static void writeIntArray(String s, int ai[]) {
    	try {
    		if (exists(s)) {
    			RecordStore recordstore = RecordStore.openRecordStore(s, true);
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                for(int i = 0; i < ai.length; i++)
                    dataoutputstream.writeInt(ai[i]);
                byte abyte0[] = bytearrayoutputstream.toByteArray();
                recordstore.setRecord(1, abyte0, 0, abyte0.length);
                dataoutputstream.close();
                bytearrayoutputstream.close();
                recordstore.closeRecordStore();
    		} else {
    			RecordStore recordstore = null;
    			if ((recordstore = RecordStore.openRecordStore(s, true)) == null) {
    				return;
    			} else {
    				ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
    				DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
    				for(int i = 0; i < ai.length; i++)
                        dataoutputstream.writeInt(ai[i]);
    				byte abyte0[] = bytearrayoutputstream.toByteArray();
    				recordstore.addRecord(abyte0, 0, abyte0.length);
    				dataoutputstream.close();
                	bytearrayoutputstream.close();
                	recordstore.closeRecordStore();
    			}
    		}
    	} catch(Exception exception) {
    		return;
    	}
    }

    /**
     * Reads a string in readUTF's format, a 2-byte length followed by modified UTF-8; a missing
     * store or any failure gives an empty string.
     */
    public static String readString(String s) {
    	RecordStore recordstore = null;
    	try {
    		String s1;
    		if ((recordstore = RecordStore.openRecordStore(s, false)) != null) {
    			byte abyte0[] = recordstore.getRecord(1);
    			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(abyte0);
    			DataInputStream datainputstream;
    			s1 = (datainputstream = new DataInputStream(bytearrayinputstream)).readUTF();
    			datainputstream.close();
    			bytearrayinputstream.close();
    			recordstore.closeRecordStore();
    		} else {
    			s1 = "";
    		}
    		return s1;
    	} catch(Exception exception) {
    		if (recordstore != null)
    			try { recordstore.closeRecordStore(); } catch(Exception closing) {}
    		return "";
    	}
    }

    /**
     * Seeds each store that does not exist yet: sdqq_newgame with 1, sdqq_try with 0, sdqq_hold
     * with six -1 values and sdqq_jf with 31 zeros, leaving stores already present untouched.
     * Returns true only when sdqq_try had to be created, which happens on the first call against
     * empty storage.
     */
    public final boolean initDefaults() {
        boolean flag = false;
        try {
            int ai[] = {-1, -1, -1, -1, -1, -1};
            if(!exists("sdqq_newgame"))
                writeInt2("sdqq_newgame", 1);
            if(!exists("sdqq_try")) {
                writeInt2("sdqq_try", 0);
                flag = true;
            }
            if(!exists("sdqq_hold"))
                writeIntArray("sdqq_hold", ai);
            if(!exists("sdqq_jf")) {
                int ai1[] = new int[31];
                for(int i = 0; i < 31; i++)
                    ai1[i] = 0;

                writeIntArray("sdqq_jf", ai1);
            }
        } catch(Exception exception) {}
        return flag;
    }
}
