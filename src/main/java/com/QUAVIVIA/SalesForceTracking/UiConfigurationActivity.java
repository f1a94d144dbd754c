package com.QUAVIVIA.SalesForceTracking;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.QUAVIVIA.Utils.Utils;

import java.util.regex.Pattern;

/**
 * This class extends from the Fragment class. It is used for sending
 * email to the specified mail ID with IMEI,user name and mobile number .
 * Further it provides functionalities like email validation, mobile number
 * validation, etc.
 *
 */
public class UiConfigurationActivity extends Fragment
{
	TextView imeiNo;
	EditText mobileText;
	EditText userNameText;	

	/** This is used to submit the filled information. */
	Button submitButton;

	/** Cancel button of the layout */
	Button cancelButton;

	/********************************************************************
	 * Inflating the layout, initializing the views, registering the submit
	 * button click listener and passing the control to the parent class.
	 *********************************************************************/

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.register, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		try
		{
			// Expects the IMEI under "IMEINumber". Missing arguments throw, and the submit button
			// is then never wired.
			String IMEINumber=getArguments().getString("IMEINumber");
			// Getting the value from the UI

			imeiNo = (TextView) getView().findViewById(R.id.txtIMEI);
			imeiNo.setText(IMEINumber);

			mobileText = (EditText) getView().findViewById(R.id.txtMobile);
			userNameText = (EditText) getView().findViewById(R.id.txtUserName);
			submitButton = (Button) getView().findViewById(R.id.btnSubmit);
			cancelButton = (Button) getView().findViewById(R.id.btnCancel);

			getActivity().getActionBar().setTitle("Share IMEI");

			submitButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					onSubmitClick();

				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onCancelClick(v);
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Called even when the setup above failed.
		super.onActivityCreated(savedInstanceState);
	}

	/***********************************************************************
	 * Checks whether the user has entered email address which matches with the
	 * email pattern or not.
	 * 
	 * <b>Post Condition:</b> return the an appropriate value(whether true or
	 * false)
	 * 
	 * @param target
	 *            is the input provided by the user in the UI
	 * @return boolean value whether true or false
	 * 
	 ***********************************************************************/
	public final static boolean isValidEmail(CharSequence target)
	{
		// Null is treated as invalid.
		return target == null ? false : Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/***********************************************************************
	 * Checks whether the user has entered mobile number which matches with the
	 * mobile number pattern or not.
	 * 
	 * <b>Post Condition:</b> return the an appropriate value(whether true or
	 * false)
	 * 
	 * @param phone
	 *            input provided by the user in the UI
	 * @return boolean value whether true or false
	 * 
	 ***********************************************************************/
	private boolean isValidMobile(String phone)
	{
		// An empty mobile number is accepted, so the field is optional.
		if (phone == null || phone.length() == 0)
		{
			return true;
		}
		// Only letters-only input is rejected here. Mixed letters and digits still pass if the
		// length fits.
		if (Pattern.matches("[a-zA-Z]+", phone))
		{
			return false;
		}
		// Between 6 and 13 characters inclusive; a 14-character entry is rejected.
		return phone.length() >= 6 && phone.length() <= 13;
	}

	/********************************************************************************
	 * This method performs the submit functionality when the submit button in
	 * the UI is clicked. It checks whether the user has entered a valid mobile
	 * number, if so it fills an email with the user name, IMEI and mobile
	 * number. An event is fired so that the user can select a email app.
	 *******************************************************************************/
	public void onSubmitClick()
	{
		try
		{
			if (!isValidMobile(mobileText.getText().toString()))
			{
				Utils.showCustomToast(getActivity().getApplicationContext(), getActivity().getLayoutInflater(),
						getResources().getString(R.string.valid_mobile_number_error_message));
			}
			else
			{
				// ACTION_SENDTO with a mailto URI limits the handlers to email apps.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "support@sales-app.example", null));
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "testing@sales-app.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "IMEI details for SalesRep");
				StringBuilder builder = new StringBuilder();
				builder.append("User name: ");
				builder.append(userNameText.getText());
				builder.append('\n');
				builder.append("IMEI number: ");
				builder.append(imeiNo.getText());
				builder.append('\n');
				builder.append("Mobile number: ");
				builder.append(mobileText.getText());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, builder.toString());
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		}
		catch (Exception ex)
		{
			// Any exception, including failure to open the chooser, ends in this toast.
			Toast.makeText(getActivity().getApplicationContext(), "Fail to share your IMEI number. Please try again",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void onCancelClick(View view)
	{
		// Clears the mobile and user name fields. The IMEI text is left as is.
		Fader.runAlphaAnimation(getActivity().getApplicationContext(),view,false);
		mobileText.setText(null);
		userNameText.setText(null);
	}
}
