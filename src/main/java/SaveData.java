/*
 * Saved values that GameCore.saveGame and loadGame keep in the record store.
 */
public class SaveData {
	static byte[] options = new byte[4];
	static int highScore;
}
