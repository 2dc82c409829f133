package com.fenbevan.android.phrasebook;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jjobes.htmldialog.HtmlDialog;
import com.fenbevan.android.translator.R;

import java.util.List;

class PhraseAdapter extends RecyclerView.Adapter<PhraseAdapter.ViewHolder> {

	// Provide a reference to the views for each data item
	public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextViewTitle;
        public TextView mTextViewContent;
		/**
		 * Rewritten on every bind, so a tap opens the phrase currently shown in this recycled
		 * cell, not the one it was created for.
		 */
		public int phraseIndex;

		public ViewHolder(View holderView) {
			super(holderView);

			mTextViewTitle = (TextView) holderView.findViewById(R.id.tvPhraseTitle);
			mTextViewContent = (TextView) holderView.findViewById(R.id.tvPhraseContent);

			// show the full phrase in a dialog when the cell is tapped
			holderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = phrases.get(phraseIndex).getTitle();
					String content = phrases.get(phraseIndex).getContent();

					// The builder is static and shared, so each tap overwrites the title and HTML
					// of the previous one. It stays null until
					// PhrasebookFragment.onViewStateRestored has run.
					PhrasebookFragment.dialogBuilder.setTitle(title);
					HtmlDialog dialog = PhrasebookFragment.dialogBuilder.setHtmlString(content).build();

					// Any failure to show is printed and swallowed, so the tap just has no effect.
					try {
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private List<Phrase> phrases;


	/**
	 * The list is held, not copied. PhrasebookManager clears and refills this same list instance
	 * on every init.
	 */
	public PhraseAdapter(List<Phrase> myDataset) {
		phrases = myDataset;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public PhraseAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.phrasebook_cell, parent, false);
		return new ViewHolder(v);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(PhraseAdapter.ViewHolder holder, int position) {
		// Title and content are rendered as HTML in the cell, matching the HTML shown in the
		// dialog.
		holder.mTextViewTitle.setText(Html.fromHtml(phrases.get(position).getTitle()));
        holder.mTextViewContent.setText(Html.fromHtml(phrases.get(position).getContent()));

		holder.phraseIndex = position;
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return phrases.size();
	}
}
