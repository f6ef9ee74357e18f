/*
 * Guitar tuner screen: a SoundAnalyzer is created and started in onStart and stopped in onStop,
 * and the static inst() is non-null only in that window. Each result passed to updateResult is
 * matched to a target string, chosen by Tuning.getString from the frequency when the auto box is
 * checked, or else from the radio group. The display update is then posted to the UI thread. The
 * spinner swaps the Tuning.
 */
package org.calvorio.layout;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.calvorio.tuner.SoundAnalyzer;
import org.calvorio.tuner.Tuning;
import org.calvorio.yhjtp.R;
import org.calvorio.yhjtp.TuneView;

public class TunerFragment extends Fragment implements AdapterView.OnItemSelectedListener
{
	private static TunerFragment inst;
	Spinner tuningSelector;
	Handler handler = new Handler();
	private SoundAnalyzer analyzer;
	private TuneView tuneView;
	private RadioGroup group;
	private SoundAnalyzer.AnalyzedSound curAnalyzedSound;
	/**
	 * Starts with tuning 0 and is replaced only when the spinner picks a different position.
	 */
	private Tuning tuning = new Tuning(0);
	/**
	 * Radio label number; updateResult maps it with 6 - stringIndex, so label 1 uses index 5 and
	 * label 6 uses index 0.
	 */
	int stringIndex = 1;
	private CheckBox tunerCheckBox;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View inflate = inflater.inflate(R.layout.tuner, null);
		tuningSelector = (Spinner) inflate.findViewById(R.id.tuningSelector);
		tuningSelector.setOnItemSelectedListener(this);
		Tuning.populateSpinner(getActivity(), tuningSelector);
		tunerCheckBox = (CheckBox) inflate.findViewById(R.id.tunerautobox);
		tuneView = (TuneView) inflate.findViewById(R.id.tune_view);
		group = (RadioGroup) inflate.findViewById(R.id.stringsRadioGroup);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// In auto mode the checks made by updateResult also land here and are ignored, so
				// they don't change the manual choice.
				if (!tunerCheckBox.isChecked())
				{
					RadioButton radioButton = (RadioButton) inflate.findViewById(checkedId);
					stringIndex = Integer.parseInt(radioButton.getText().toString());
				}
			}
		});
		return inflate;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// 从后台回来时视图不会重建，所以分析器在这里打开，与 onStop 成对
		inst = this;
		try
		{
			analyzer = new SoundAnalyzer();
			analyzer.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	public static TunerFragment inst()
	{
		return inst;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (analyzer != null)
		{
			analyzer.stop();
			analyzer = null;
		}
		inst = null;
	}

	public void updateResult(SoundAnalyzer.AnalyzedSound analyzisResult)
	{
		final double frequency = analyzisResult.frequency;
		final Tuning.GuitarString currentString;
		if (tunerCheckBox.isChecked())
		{
			currentString = tuning.getString(frequency);
		}
		else
		{
			currentString = tuning.getStringByIndex(6 - stringIndex);
		}
		// Ratio of heard to target frequency, e.g. 112.2 / 110 = 1.02, and 1.0 when they are
		// equal.
		final double match = frequency / currentString.freq;
		// Values are captured as finals and applied on the handler's thread, so updateResult can
		// be called off the UI thread.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				tuneView.setFr(frequency);
				tuneView.setName(currentString.name);
				tuneView.setSamp(match);
				group.check(currentString.view_id);
			}
		});
	}

	public TuneView getTuneView()
	{
		return tuneView;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (tuning.getTuningId() != position)
		{
			tuning = new Tuning(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
