/*
 * Runs ping against a host the user types and streams the output into a scrolling text view,
 * behind a one-time terms dialog that gates loading the banner ad. A button click hides the
 * keyboard and calls execute, which builds a quoted ping command. runUserShellCommand feeds that
 * command to a shell and stores the process's stdout and stderr readers in shared fields. Two
 * AsyncTasks then read those fields and append lines on the UI thread. The status field blocks a
 * second ping until the stderr task ends, and the options menu shows an about box or closes the
 * activity.
 */
package com.jalvolin.pingtotal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Main extends Activity {

	static final int NONE = 0;
	static final int PROCESSING = 1;
	/**
	 * Starts at NONE by default. execute sets PROCESSING, and only RunErrorShell.onPostExecute
	 * sets it back, so a new ping waits until the previous process's stderr reaches end of stream.
	 */
	private int status;
	
	private TextView txtResult;
	private EditText etxURL;
	private ScrollView scrollView;
	private Button btnPing;
	/**
	 * Overwritten by RunShell with the last non-empty stdout line once a run ends.
	 */
	private String location = "/";
	/**
	 * Set by runUserShellCommand just before the reader tasks start; each task wraps and closes
	 * its own stream.
	 */
	private InputStreamReader inputStream;
	private InputStreamReader errorStream;
	private InputMethodManager imm;

	/**
	 * True once the config row says the terms were accepted, or after Accept is pressed.
	 */
	private boolean policy = false;

	//Called when the activity is first created.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		txtResult = findViewById(R.id.txtResult);
		etxURL = findViewById(R.id.etxURL);
		scrollView = findViewById(R.id.scrollView);

		btnPing = findViewById(R.id.btnPing);
		btnPing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imm = (InputMethodManager) Main.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etxURL.getWindowToken(), 0);

				execute();
			}
		});
		
		policy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		menu.findItem(R.id.iconinfo).setTitle(Words.get("about"));
		menu.findItem(R.id.iconexit).setTitle(Words.get("exit"));
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final String app_ver = "1.0";

		switch (item.getItemId()) {
		case R.id.iconinfo:

			AlertDialog.Builder infoAlert = new AlertDialog.Builder(this);

			String app_ver_about = app_ver;
			// If the package lookup throws, the about box falls back to app_ver.
			try {
				app_ver_about = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			} catch (Exception e) {}

			infoAlert.setMessage("Ping Total \n\n"+ "Version: "+ app_ver_about+" "
				+ "\n\nDeveloped by Jordan M. T.").setCancelable(false).setNeutralButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				})
			.create()
			.show();
			break;

		case R.id.iconexit:
			finish();
			break;
		}
		return true;
	}

	public void runUserShellCommand(String cmdInput) {
		Runtime aRuntime = Runtime.getRuntime();
		Process aProcess = null;
		OutputStreamWriter aDataOutputStream = null;
		try {
			String aCommand = "/system/bin/sh";
			// Starts an interactive shell and sends the command on its stdin rather than as exec
			// arguments, so the shell itself parses the quoting built in execute.
			aProcess = aRuntime.exec(aCommand);
			aDataOutputStream = new OutputStreamWriter(aProcess.getOutputStream());
			aDataOutputStream.write(cmdInput);
			aDataOutputStream.flush();
			// Closing stdin ends the shell's input, so it runs the single command and exits, which
			// later ends both output streams.
			aDataOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (aDataOutputStream != null){
			try { aDataOutputStream.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		
		inputStream = new InputStreamReader(aProcess.getInputStream());
		errorStream = new InputStreamReader(aProcess.getErrorStream());
		
		// Both stream fields must be set before these start. With AsyncTask's default serial
		// executor, the stderr task begins reading only after the stdout task's doInBackground
		// returns, so error lines appear after the normal output.
		new RunShell().execute();
		new RunErrorShell().execute();
	}

	public class RunShell extends AsyncTask<Void, String, Void> {

		private String lastLine = "";
		
		@Override
		protected void onPreExecute() {
			// The starting text is a single space, not empty. With no stdout at all, onPostExecute
			// strips one separator-length character from it and leaves "".
			txtResult.setText(" ");
		}

		@Override
		protected void onProgressUpdate(String... values) {
			txtResult.append(values[0]);
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}

		@Override
		protected Void doInBackground(Void... params) {

			String nl = System.getProperty("line.separator");
			String currLine;
			BufferedReader bufferedReader = new BufferedReader(inputStream);
			try {
				while ((currLine = bufferedReader.readLine()) != null) {
					lastLine = currLine;
					// Each line is prefixed rather than suffixed with the separator, so the
					// display never ends in a blank line.
					publishProgress(nl+lastLine);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Keeps the previous location when the process printed nothing.
			if (!lastLine.equals(""))
				location = lastLine;
			
			try { bufferedReader.close(); } catch (Exception e) { e.printStackTrace(); }
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String t = txtResult.getText().toString();
			lastLine = System.getProperty("line.separator")+lastLine;
			// Cuts the last stdout line and its leading separator from the display; for ping this
			// is usually the round-trip summary. For example, a text ending in "\nrtt min/avg/max
			// = 1/2/3 ms" loses those 27 characters.
			txtResult.setText(t.substring(0,t.length()-lastLine.length()));

			scrollView.post(new Runnable() {
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
	}
	
	public class RunErrorShell extends AsyncTask<Void, String, Void> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// Appends error lines without scrolling, unlike RunShell.
			txtResult.append(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			String nl = System.getProperty("line.separator");
			String currLine;
			
			BufferedReader bufferedReader = new BufferedReader(errorStream);
			try {
				while ((currLine = bufferedReader.readLine()) != null) {
					publishProgress(nl+currLine);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try { bufferedReader.close(); } catch (Exception e) { e.printStackTrace(); }
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// This is the only place status returns to NONE, which lets the next Ping click run.
			status = NONE;
		}
	}

	public boolean isEmpty(String someThing) {
		Pattern p;
    	while (find(someThing, " ")){
    		p = Pattern.compile(" ");
    		someThing = p.matcher(someThing).replaceAll("");
    	}
  	  	if (someThing.equals(""))
  	  		return true;
  	  	else
  	  		return false;
 	}

	public boolean find(String someThing, String find){
		Pattern p = Pattern.compile(find); 
		Matcher m = p.matcher(someThing); 
		return m.find();
	}
	
	/**
	 * Runs ping only when the field is non-empty and no ping is running. Whitespace-only input
	 * still runs.
	 */
	public void execute(){
        if (status == NONE && !etxURL.getText().toString().equals("")){
        	status = PROCESSING;
        	// Single-quote the host so the shell passes it to ping as one literal argument
        	String host = etxURL.getText().toString().replace("'", "'\\''");
        	// The -c 10 option makes ping stop after ten requests, so the shell exits and both
        	// reader tasks finish. For example, input a'b becomes 'a'\''b', which sh reads as the
        	// single argument a'b.
        	runUserShellCommand("ping -c 10 '"+ host + "'");
        }
	}

	public void ads(){  
		// Called only after the terms are accepted, either at startup or from the Accept handler.
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	public void policy(){ 
		// Banco de dados
		DBApp dbOpen = new DBApp(this, "appuninstaller", null, 1);
		// When the dialog is shown, the database stays open for its handlers, which close it.
		final SQLiteDatabase db = dbOpen.getWritableDatabase();
		// Column index 1 of the idconfig 1 row holds the acceptance flag. If the row is missing,
		// policy keeps its false default and the dialog is shown.
		Cursor c = db.rawQuery(" SELECT * FROM config WHERE idconfig='1'", null);

		if (c.moveToFirst()) {
			if(c.getString(1).equals("true"))
				policy = true;
			else
				policy = false;
		}
		c.close();

		// Verifica se a politica já foi aceita
		if(policy) {
			db.close();
			ads();
		} else {
			// Privacy Policy
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Privacy Policy");

			TextView txtPolicy = new TextView(this);
			txtPolicy.setPadding(40, 80, 40, 40);

			String msgPrivacy = "<p style='text-align:center'>"+
					"By using this App, you agree the "+
					"<a href='http://apps.example/apps/terms.html'>Terms and Conditions</a>, and the "+
					"<a href='http://apps.example/apps/privacy-pt.html'>Privacy Policy</a>.</p>";

			txtPolicy.setText(Html.fromHtml(msgPrivacy));
			// Needed so the links in the message open when tapped; Html.fromHtml alone only styles
			// them.
			txtPolicy.setMovementMethod(LinkMovementMethod.getInstance());

			alert.setView(txtPolicy);

			alert.setPositiveButton( "Accept", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					policy = true;
					dialog.cancel();

					ads();

					ContentValues values = new ContentValues();
					values.put("policy", "true");
					// Persists acceptance so later launches skip the dialog and close the database
					// at once.
					db.update("config", values, "idconfig='1'", null);
					db.close();

				}
			});

			alert.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					policy = false;
					db.close();
					// Declining closes the activity, so the screen cannot be used without
					// accepting.
					finish();
				}
			});

			// Leaves the two buttons as the only way out of the dialog, and both of them close db.
			alert.setCancelable(false);
			alert.show();
		}
	}
}
