/*
 * Immutable pair of a title and its HTML content, one per phrasebook list entry.
 */
package com.fenbevan.android.phrasebook;

class Phrase  {

	private final String title;
	private final String content;

	Phrase(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
