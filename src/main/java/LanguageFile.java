import game.engine.SpriteSheet;

public class LanguageFile {
    int shipX;
    int shipY;
    int targetX;
    int shipColor;
    int gemsLeft;
    int score;
    int sectionG;
    int sectionH;
    int laserX;
    int laserY;
    int laserColor;
    int laserLive;
    int sectionM;
    int shipDead;
    int deathTicks;
    int lives;
    int sectionQ;
    int level;
    int scoreToSend;
    int soundMode;
    int vibrationMode;
    short sectionV;
    short sectionW;
    short soundIconX;
    short vibrationIconX;
    String[] strings;
    int stringCount;
    int helpLineCount;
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
        helpLineCount = header[3];
        sectionV = header[4];
        sectionW = header[5];
        soundIconX = header[6];
        vibrationIconX = header[7];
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
