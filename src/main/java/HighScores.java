import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * The high-score table, best first, kept in a record store; it can also send a score to a score
 * server.
 */
public class HighScores {
	/**
	 * The arrays hold entryCount entries, scores in descending order, best first; rank and
	 * addScore rely on that order.
	 */
	int			entryCount;
	String[]	entryNames;
	int[]		entryScores;
	String		pendingName;

	/**
	 * A table of size entries scored top, top - step, ... with empty names.
	 */
	public void init(int size, int top, int step) {
		entryCount = size;
		entryNames = new String[size];
		entryScores = new int[size];
		for (int i = 0; i < size; i++) {
			entryNames[i] = "";
			entryScores[i] = top - i * step;
		}
	}

	/**
	 * Reads the table saved in the record store; without one, the table stays as it is.
	 */
	public void open(String store) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			// Record 1 holds the whole table. The bytes are copied out, so the store can close
			// before parsing. A record with fewer entries throws partway and keeps the entries
			// read so far.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			for (int i = 0; i < entryCount; i++) {
				entryNames[i] = in.readUTF();
				entryScores[i] = in.readInt();
			}
		} catch (Exception e) { }
	}

	public void saveScore(String store) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each entry is a writeUTF name followed by an int score, the order open reads back.
		for (int i = 0; i < entryCount; i++) {
			out.writeUTF(entryNames[i]);
			out.writeInt(entryScores[i]);
		}
		byte[] data = bytes.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// A new store has no records, so the first save adds record 1 and later saves overwrite
		// it.
		if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
		else rs.setRecord(1, data, 0, data.length);
		rs.closeRecordStore();
	}

	/**
	 * The 1-based place the score would take in the table, 0 if it does not place.
	 */
	public int rank(int score) {
		for (int i = 0; i < entryCount; i++) {
			// Strict comparison: a score equal to an entry places below it. On the 5000..1000
			// table, rank(1000) is 0.
			if (score > entryScores[i]) return i + 1;
		}
		return 0;
	}

	/**
	 * Inserts the score at its place; the last entry drops off.
	 */
	public void addScore(String name, int score) {
		int place = rank(score) - 1;
		if (place < 0) return;
		// Shifts from the bottom up so each entry is copied before it is overwritten; the old last
		// entry is lost.
		for (int i = entryCount - 1; i > place; i--) {
			entryNames[i] = entryNames[i - 1];
			entryScores[i] = entryScores[i - 1];
		}
		entryNames[place] = name;
		entryScores[place] = score;
	}

	public void saveName(byte[] chars) {
		// Decodes with the platform's default charset.
		pendingName = new String(chars);
	}

	/**
	 * Sends the score to the score server at url; throws when the answer is not 200.
	 */
	public void uploadScore(String url, int score) throws IOException {
		// The score goes as the query string, e.g. score=1234.
		HttpConnection c = (HttpConnection) Connector.open(url + "?score=" + score);
		try {
			if (c.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException("score server answered " + c.getResponseCode());
		} finally {
			// Closes the connection whether or not the answer was 200.
			c.close();
		}
	}
}
