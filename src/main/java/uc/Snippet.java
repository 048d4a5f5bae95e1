/*
 * Declares an empty entry point; running it does nothing.
 */
package uc;

public class Snippet {
	public static void main(String[] args) {
	}
}
