/*
 * Holds a message content's url and title as private fields.
 */
package hu.jalmetra.rfmlib.db.Bean;

public class MessageContent {
	private String url;
	private String title;
}
