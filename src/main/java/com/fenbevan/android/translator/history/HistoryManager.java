/*
 * Keeps a newest-first list of translation entries in memory and copies it into a private
 * SharedPreferences file. There are two lists, history and favorites, and each is created once by
 * loadHistory or loadFavorites, which also read back the saved entries. addNewEntry filters each
 * entry first. It then either overwrites the head of the list or adds the entry on the shared
 * timer thread, trimming the list to 100 and saving it. Every change except replaceLastEntry
 * rewrites the whole list under index-suffixed keys. All list access locks on the manager.
 */
package com.fenbevan.android.translator.history;

import static com.fenbevan.android.workers.utils.Utilities.debug;
import static com.fenbevan.android.workers.utils.Utilities.isEmpty;
import static com.fenbevan.android.workers.utils.Utilities.log;
import static com.fenbevan.android.workers.utils.Utilities.timer;

import android.app.Activity;
import android.content.SharedPreferences;

import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class HistoryManager
{
	// Our saved history can have up to 100 items.
	private static final int MAX_SIZE = 100;
	/**
	 * Each key gets the entry index appended, so entry 3's source text is stored as
	 * HISTORY_VALUES_TEXT3. SIZE records how many indexes are valid, so leftover keys above it are
	 * ignored when loading.
	 */
	private static final String HISTORY_VALUES_TEXT = "HISTORY_VALUES_TEXT";
	private static final String HISTORY_VALUES_TRANSLATED = "HISTORY_VALUES_TRANSLATED";
	private static final String HISTORY_VALUES_ROMANIZED = "HISTORY_VALUES_ROMANIZED";
	private static final String HISTORY_VALUES_ROMANIZED_FROM = "HISTORY_VALUES_ROMANIZED_FROM";
	private static final String HISTORY_VALUES_LANGFROM = "HISTORY_VALUES_LANGFROM";
	private static final String HISTORY_VALUES_LANGTO = "HISTORY_VALUES_LANGTO";
	private static final String HISTORY_VALUES_LANGFROMLONG = "HISTORY_VALUES_LANGFROMLONG";
	private static final String HISTORY_VALUES_LANGTOLONG = "HISTORY_VALUES_LANGTOLONG";
	private static final String SIZE = "size";
	
	/**
	 * Index 0 holds the newest entry.
	 */
	private final List<Entry> entryList = new ArrayList<Entry>();
	
	// History and favorites are kept in separate SharedPreferences files.
	private String preferencesFileName = null;
	
	/**
	 * Both stay null until the matching load method runs.
	 */
	public static HistoryManager historyManager = null;
	public static HistoryManager favoritesManager = null;
	
	private HistoryManager()
	{
		
	}
	
	public synchronized void clear()
	{
		entryList.clear();
		saveHistory();
	}
	
	public synchronized void addNewEntry(final Entry entry)
	{
		// Entry.success is a static flag rather than a property of this entry; while it is false,
		// nothing is recorded.
		if(!Entry.success)
		{
			return;
		}
		if(debug) { log("### HistoryManager: addNewEntry: entry = " +entry+ ", entryList = " +entryList); }
		
		if(shouldAddHistoryEntry(entry))
    	{
			// For example, when the head is "hel" and the new text is "hello", the head is
			// overwritten. The filter has already rejected equal text, so this only fires for a
			// strict extension.
			if(isRealTimeTranslationContinuation(entry))
			{
				entryList.set(0, entry);
				saveHistory();
			}
			else
			{
				// The timer runs this with a 1 ms delay, so getSize called straight after
				// addNewEntry may not include the new entry yet.
				timer.schedule(new TimerTask(){
	                public void run()
	                {
	                	// Other threads read and save the list, so it is changed under its lock.
	                	synchronized (HistoryManager.this) {
	                    entryList.add(0, entry);
	        			
	        			// Only prepended entries are counted; a real-time continuation does not
	        			// raise usageCount.
	        			incrementUsageCount();
	        			
	            		// Drop the oldest entry once the list grows past MAX_SIZE.
	            		int size = entryList.size();
	            		if(size > MAX_SIZE)
	            		{
	            			// Each run adds exactly one entry, so removing one from the tail keeps
	            			// the size at most MAX_SIZE: 101 becomes 100.
	            			entryList.remove(size -1);
	            		}
	            		// This saves synchronously on the timer thread, re-entering the lock that
	            		// is already held.
	            		saveHistoryWorker();
	            		
	            		if(debug) { log("### HistoryManager: addNewEntry: entryList = " +String.valueOf(entryList)); }
	                	}
	                }
	            }, 1);
			}
    	}
	}
	
	private void incrementUsageCount()
	{
		int usageCount = TranslatorPreferences.getInt("usageCount", 0);
		TranslatorPreferences.saveInt("usageCount", ++usageCount);
	}
	
	private boolean shouldAddHistoryEntry(Entry entry)
	{
		// For example, "a" fails the length check, and "ok" translated as "ok " fails because both
		// sides are trimmed before comparing.
		boolean shouldAddEntry = false;
		// Skip entries whose text is empty, shorter than 2 characters,
		// or whose translated text is the same as the source text.
		if(isEmpty(entry.getFromText()) == false && isEmpty(entry.TranslatedText) == false &&
				entry.getFromText().length() >= 2 && entry.getFromText().trim().equals(entry.TranslatedText.trim()) == false)
		{
			// When real time translations, don't add duplicate entries in history.
			int size = entryList.size();
			Entry lastEntry = null;
			if(size < 1)
			{
				shouldAddEntry = true;
			}
			else
			{
				lastEntry = entryList.get(0);
				if(debug) { log("### HistoryManager: shouldAddHistoryEntry: isSameAsLast = " +(entry.getFromText().trim().equals(lastEntry.getFromText().trim()))); }
				// Duplicates are checked only against the newest entry, so repeating an older text
				// still adds it.
				shouldAddEntry = !(entry.getFromText().trim().equals(lastEntry.getFromText().trim()));
			}
		}
		return shouldAddEntry;
	}
	
	private boolean isRealTimeTranslationContinuation(Entry entry)
	{
		int size = entryList.size();
		if(size >= 1)
		{
			Entry lastEntry = entryList.get(0);
			// Unlike the duplicate check, this compares untrimmed text.
			return entry.getFromText().startsWith(lastEntry.getFromText());
		}
		return false;
	}
	
	/**
	 * No save is triggered here; the replacement reaches storage only when a later change writes
	 * the list.
	 */
	public synchronized void replaceLastEntry(Entry entry)
	{
		int size = entryList.size();
		if(size >= 1)
		{
			entryList.set(0, entry);
		}
	}
	
	private void saveHistory()
	{
		// The save runs off the caller's thread, and saveHistoryWorker takes the manager's lock,
		// so it writes a consistent snapshot.
		GfAsyncTask.execute(new Runnable() {
			public void run() {
				saveHistoryWorker();
			}
		});
	}
	
	private synchronized void saveHistoryWorker()
	{
		// Needs preferencesFileName from a load method and an activity from GfContextManager.
		SharedPreferences settings = GfContextManager.getActivity().getSharedPreferences(preferencesFileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        int size = entryList.size();
        editor.putInt(SIZE, size);
        for(int i = 0; i < size; i++)
        {
        	Entry entry = entryList.get(i);
			editor.putString(HISTORY_VALUES_TEXT + "" + i, entry.getFromText());
			editor.putString(HISTORY_VALUES_TRANSLATED + "" + i, entry.TranslatedText);
			editor.putString(HISTORY_VALUES_ROMANIZED_FROM + "" + i, entry.RomanizedFromText);
			editor.putString(HISTORY_VALUES_ROMANIZED + "" + i, entry.RomanizedToText);
			editor.putString(HISTORY_VALUES_LANGFROM + "" + i, entry.getLangFrom());
			editor.putString(HISTORY_VALUES_LANGTO + "" + i, entry.getLangTo());
			editor.putString(HISTORY_VALUES_LANGFROMLONG + "" + i, entry.getLangFromLong());
			editor.putString(HISTORY_VALUES_LANGTOLONG + "" + i, entry.getLangToLong());
        }
        
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
	}
	
	private void loadHistoryWorker()
	{
		SharedPreferences settings = GfContextManager.getActivity().getSharedPreferences(preferencesFileName, Activity.MODE_PRIVATE);
        // A missing file gives size 0 and so an empty list.
        int size = settings.getInt(SIZE, 0);
        
        // Clearing first makes the list match the stored contents exactly.
        entryList.clear();
        for(int i = 0; i < size; i++)
        {
        	Entry entry = new Entry();
        	entry.setFromText(settings.getString(HISTORY_VALUES_TEXT + "" + i, null));
        	entry.TranslatedText = settings.getString(HISTORY_VALUES_TRANSLATED + "" + i, null);
        	entry.RomanizedFromText = settings.getString(HISTORY_VALUES_ROMANIZED_FROM + "" + i, null);
        	entry.RomanizedToText = settings.getString(HISTORY_VALUES_ROMANIZED + "" + i, null);
			entry.setLangFrom(settings.getString(HISTORY_VALUES_LANGFROM + "" + i, null));
			entry.setLangTo(settings.getString(HISTORY_VALUES_LANGTO + "" + i, null));
			entry.setLangFromLong(settings.getString(HISTORY_VALUES_LANGFROMLONG + "" + i, null));
			entry.setLangToLong(settings.getString(HISTORY_VALUES_LANGTOLONG + "" + i, null));
			
			entryList.add(entry);
        }
        
        if(debug) { log("### HistoryManager: loadHistory: size = " +entryList.size()+ ", historyToTranslate = " +entryList); }
	}
	
	public synchronized Entry getEntry(int position)
	{
		// Any position outside 0 to size-1 throws IndexOutOfBoundsException.
		return entryList.get(position);
	}
	
	public synchronized int getSize() 
	{
		return entryList.size();
	}

	public synchronized void remove(int position)
	{
		int size = entryList.size();
		// A position at or past the end is only logged, and nothing is saved.
		if(position >= size)
		{
			if(debug) { log("##### HistoryManager: remove: index = " +position+ ", historyToTranslate.size() = " +size); }
		}
		else
		{
			entryList.remove(position);
			saveHistory();
		}
	}
	
	public static void loadHistory()
	{
		// Only the first call creates and loads the manager; later calls do not reload it.
		if(historyManager == null)
		{
			historyManager = new HistoryManager();
			historyManager.preferencesFileName = Constants.PREF_FILE_NAME_HISTORY;
			historyManager.loadHistoryWorker();
		}
	}
	
	public static void loadFavorites()
	{
		if(favoritesManager == null)
		{
			favoritesManager = new HistoryManager();
			// Favorites use this literal file name, while history takes its name from Constants.
			favoritesManager.preferencesFileName = "translator_favorites";
			favoritesManager.loadHistoryWorker();
		}
	}
}
