package com.fenbevan.android.phrasebook;

class Phrase  {

	private final String title;
	private final String content;

	/**
	 * The second argument is stored as the phrase content returned by getContent.
	 */
	Phrase(String title, String location) {
		this.title = title;
		this.content = location;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
