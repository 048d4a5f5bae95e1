package cn.vipapps;

public class STRING {
    public static boolean empty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * The number with leading zeros up to the given length: fill(3, 2) is "03".
     */
    public static String fill(int number, int length) {
        return String.format("%0" + length + "d", number);
    }
}
