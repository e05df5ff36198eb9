/*
 * Keeps seven integer slots in a persistent record store, each value stored as its decimal text.
 * The constructor opens the store, creating it if absent. createRecords must run before readValue
 * or writeValue so that the records for every slot exist. Read failures come back as 0, and write
 * failures are printed and dropped.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//SaveData class: int slots kept as text records, slot i at record i + 1
public final class SaveData {

	private static final int SLOTS = 7;
	private RecordStore store;

	///Constructor of SaveData
	public SaveData() {
		try {
			store = RecordStore.openRecordStore("SantaGifts", true);
		} catch (RecordStoreException e) {
			System.out.println(e.toString());
		}
	}

	//getRecordCount
	public final int getRecordCount() {
		try {
			return store.getNumRecords();
		} catch (RecordStoreException e) {
			return 0;
		}
	}

	//addRecord
	public final void addRecord(String value) {
		try {
			byte[] data = value.getBytes();
			store.addRecord(data, 0, data.length);
		} catch (RecordStoreException e) {
			System.out.println(e.toString());
		}
	}

	//createRecords
	public final void createRecords() {
		// Tops the store up to seven records, each holding "0"; once seven exist, further calls
		// add nothing.
		for (int i = getRecordCount(); i < SLOTS; i++) {
			addRecord("0");
		}
	}

	//readValue
	public final int readValue(int slot) {
		try {
			// Record IDs start at 1, so slot 0 maps to record 1 and slot 6 to record 7.
			return Integer.parseInt(new String(store.getRecord(slot + 1)));
		} catch (RecordStoreException e) {
			return 0;
		}
	}

	//writeValue
	public final void writeValue(int value, int slot) {
		try {
			byte[] data = String.valueOf(value).getBytes();
			store.setRecord(slot + 1, data, 0, data.length);
		} catch (RecordStoreException e) {
			System.out.println(e.toString());
		}
	}
}
