/*
 * Displays the answers of one quiz question as radio-style rows and tracks which answer the user
 * marked. setQuestion resets the state and finds the correct index. Row taps update marked and
 * redraw. checkAnswer switches to reveal mode and reports whether marked equals the correct index,
 * after which the rows are recoloured to show the right answer and a wrong pick.
 */
package hu.jalmetra.EContentViewer.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.jalmetra.EContentViewer.MyCheckBox;
import hu.jalmetra.EContentViewer.db.Bean.Answer;
import hu.jalmetra.EContentViewer.db.Bean.Question;
import hu.jalmetra.rfmlib.R;

public class QuizAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater inflater;
	private Question question;
	/**
	 * Index of the first answer flagged true; keeps its earlier value if the question has no true
	 * answer.
	 */
	private int correct;
	/**
	 * Index of the user's choice, reset to 0 by setQuestion, so the first answer starts selected.
	 */
	private int marked;
	private boolean showCorrect = false;
	
	
	public QuizAdapter(Context context, Question question){
		super();
		this.context = context;
		this.question = question;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setQuestion(question);
	}
	
	public boolean getShowCorrect(){
		return this.showCorrect;
	}
	
	public void setQuestion(Question question) {
		this.question = question;
		showCorrect = false;
		for (int i = 0; i < question.getAnswers().size(); i++) {
			if (question.getAnswers().get(i).isTrue()){
				correct=i;
				break;
			}
		}
		marked = 0;
		notifyDataSetChanged();
	}

	/**
	 * Example: answers [false, true, false] give correct 1. If the user tapped the third row,
	 * marked is 2, so this returns false and the redraw shows row 1 green and row 2 red.
	 */
	public boolean checkAnswer(){
		showCorrect = true;
		if (marked == correct){
			
			notifyDataSetChanged();
			return true;
		}
		else{
			
			notifyDataSetChanged();
			return false;
		}
	}
	
	@Override
	public int getCount() {
		return question.getAnswers().size();
	}

	@Override
	public Answer getItem(int position) {
		return question.getAnswers().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Answer answer = getItem(position);
		
		if (convertView == null){
			convertView = inflater.inflate(R.layout.row_answer, null);
			holder = new ViewHolder();
			holder.rb = (MyCheckBox) convertView.findViewById(R.id.rb);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_answer);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		// Both branches below replace the checkbox listener set here. The text listener stays, so
		// tapping the answer text changes marked in either mode.
		holder.rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				marked = position;
				notifyDataSetChanged();
			}
		});
		holder.tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				marked = position;
				notifyDataSetChanged();
			}
		});
		
		// Reveal mode: the true answer is forced checked and shown green, a wrongly marked answer
		// turns red, and others stay blue. Clearing the checkbox listener disables checkbox taps.
		if (showCorrect) {
			if (answer.isTrue()){
				holder.rb.setChecked(true);
				holder.rb.setDrawable(R.drawable.radio_green, R.drawable.radio_off);
			}
			else{
				holder.rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
				if (position==marked)
					holder.rb.setDrawable(R.drawable.radio_red, R.drawable.radio_off);
			}
			holder.rb.setOnClickListener(null);
		}
		else{
			// Normal mode restores blue and sets the checked state explicitly for every row, since
			// recycled views keep the previous row's state.
			holder.rb.setDrawable(R.drawable.radio_blue, R.drawable.radio_off);
			if (position==marked){
				holder.rb.setChecked(true);
			}
			else{
				holder.rb.setChecked(false);
			}
			holder.rb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					marked = position;
					notifyDataSetChanged();
				}
			});
		}
		holder.tv.setText(answer.getText());
		return convertView;
	}

	
	
	private class ViewHolder{
		MyCheckBox rb;
		TextView tv;
	}
}
