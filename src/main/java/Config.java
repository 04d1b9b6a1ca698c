/*
 * Build settings. With mode 0 saveGame keeps the activation flag out of the save.
 */
public class Config {
	static int mode = 1;
}
