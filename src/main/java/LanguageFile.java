import game.engine.SpriteSheet;

public class LanguageFile {
    int sectionA;
    int sectionB;
    int sectionC;
    int sectionD;
    int sectionE;
    int sectionF;
    int sectionG;
    int sectionH;
    int sectionI;
    int sectionJ;
    int sectionK;
    int sectionL;
    int sectionM;
    int sectionN;
    int sectionO;
    int sectionP;
    int sectionQ;
    int sectionR;
    int sectionS;
    int sectionT;
    int sectionU;
    short sectionV;
    short sectionW;
    short sectionX;
    short sectionY;
    String[] strings;
    int stringCount;
    int sectionZ;
    SpriteSheet loader;

    /**
     * Loads a language pack from the named resource file. After this method is complete, the
     * language pack in memory should be ready for use.
     */
    public void load(String fileName) {
        // Read header (8 bytes)
        byte[] header = game.engine.ResourceLoader.read(fileName, 8, 0);
        // Read the datablock's length
        int bodyLength = ((header[0] & 0xff) << 8) + (header[1] & 0xff) - 8;
        // Read the number of strings in the datablock
        byte count = header[2];
        stringCount = count;
        sectionZ = header[3];
        sectionV = header[4];
        sectionW = header[5];
        sectionX = header[6];
        sectionY = header[7];
        // Create a string table
        strings = new String[count];
        // Read the datablock
        byte[] body = game.engine.ResourceLoader.read(fileName, bodyLength, 8);
        int pos = 0;

        // A byte index matches the signed byte count, which never exceeds 127.
        for (byte index = 0; index < count; index++) {
            int len = body[pos++] & 0xff;
            // Each entry is a length byte followed by len bytes; only the first len-1 become the
            // string, so the last byte of every entry is skipped. Example: a length byte of 6
            // gives a 5-character string and moves pos on by 6.
            strings[index] = new String(body, pos, len - 1);
            pos += len;
        }

        // Allow garbage collection to occur
        System.gc();
    }
}
