/*
 * Builds a PDF report of the user's reflection entries and writes it to external storage. onCreate
 * assembles a name line from stored preferences and sets a default date range wide enough to cover
 * every case. Two ReportFields pickers, started for results, narrow the dates and specialties, and
 * onActivityResult stores their answers in the fields the export reads. createReport runs
 * exportPDF, which hides the form behind a wait screen and draws a header and a one-column table
 * of reflections, page by page, on a worker thread. It then shows the success screen or the form
 * again, depending on whether file is set, and viewReport hands that file to a PDF viewer.
 */
package com.evnoria.trac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.pdfjet.A4;
import com.pdfjet.Align;
import com.pdfjet.Box;
import com.pdfjet.Cell;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Image;
import com.pdfjet.ImageType;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.Table;
import com.pdfjet.TextLine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportReflections extends Activity {
	
	EditText reportTitleBox;
	Button exportDates, chosenSpecialties;
	/**
	 * Both range strings use the same slash-separated layout as the defaults set in onCreate and
	 * go unchanged to the data source queries. selectedSpecialties stays empty until the
	 * specialties picker returns.
	 */
	String returnStartDate, returnEndDate, selectedSpecialties="";
	String displayStartDate, displayEndDate;
	/**
	 * The user fields start empty, so the += in onCreate builds on "" and the length checks in the
	 * export treat unset details as absent.
	 */
	String reportTitle, caseDatesText, userName="", userGrade="", userWorkplace="";
	/**
	 * Request codes match each picker launch to its branch in onActivityResult. The "requestId"
	 * extras sent to ReportFields carry the same numbers as strings.
	 */
	private final static int REQUEST_ID1 = 2;
	private final static int REQUEST_ID2 = 3;
	/**
	 * Set by the export to the output path, or to null when writing fails; onPostExecute and
	 * viewReport both read it.
	 */
	File file;
	private EncountersDataSource datasource;
	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_reflections);
		prefs = getSharedPreferences("com.evnoria.trac", Context.MODE_PRIVATE);
		// A stored detail is appended only if it has non-blank text, each followed by a space. So
		// title "Dr", first "A", last "B" and gmc "123" give "Dr A B - 123". Without a gmc the
		// trailing space stays and is trimmed at export time.
		if(prefs.getString("title", "").trim().length()>0) {userName += prefs.getString("title", "") + " ";}
		if(prefs.getString("firstname", "").trim().length()>0) {userName += prefs.getString("firstname", "") + " ";}
		if(prefs.getString("lastname", "").trim().length()>0) {userName += prefs.getString("lastname", "") + " ";}
		if(prefs.getString("gmc", "").trim().length()>0) {userName += "- " + prefs.getString("gmc", "");}
		if(prefs.getString("grade", "").trim().length()>0) {userGrade = prefs.getString("grade", "");}
		if(prefs.getString("trust", "").trim().length()>0) {userWorkplace = prefs.getString("trust", "");}
		datasource = new EncountersDataSource(this);
		datasource.open();
		// Variables
		exportDates = (Button) findViewById(R.id.export_dates);
		chosenSpecialties = (Button) findViewById(R.id.export_specialties);
		// The default range runs from 1900 to the start of the year after the current one, so an
		// untouched form includes every case. The export also compares returnStartDate with this
		// exact string to print "All Cases".
		returnStartDate = "1900/01/01/00/00";
		int year = Calendar.getInstance().get(Calendar.YEAR);
		year++;
		returnEndDate = year + "/01/01/00/00";
		reportTitleBox = (EditText) findViewById(R.id.export_title);
	    Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
	    Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/strokeRegular.otf");
		Button createReport = (Button) findViewById(R.id.createReport);
		createReport.setTypeface(tf2);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this); 		// Google Analytics
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this); 		// Google Analytics
	}
	
	public void goBack(View view) {
		finish();
	}
	
	public void goHome(View view) {
		Intent myIntent = new Intent(getApplicationContext(), MainMenu.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(myIntent);
	    finish();
	}
	
	/**
	 * Opens file in whatever app handles PDFs. NO_HISTORY drops the viewer from the back stack
	 * once the user leaves it. This relies on an earlier successful export having set file.
	 */
	public void viewReport(View view) {
        Intent intent = new Intent();
 		intent.setAction(Intent.ACTION_VIEW);
 		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
 		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
	}
	
    /**
     * Clears the placeholder "Select Title" when the box is tapped and leaves any other text as it
     * is.
     */
    public void exportTitle(View view) {
    	EditText titleBox = (EditText) view;
    	if(titleBox.getText().toString().equals("Select Title")){
        	titleBox.setText("");
    	}
    }
	
	public void exportDates(View view) {
		Intent intent = new Intent(this, ReportFields.class);
		intent.putExtra("requestId", "2");
		startActivityForResult(intent, REQUEST_ID1);
	}

	public void exportSpecialties(View view) {
		Intent intent = new Intent(this, ReportFields.class);
		intent.putExtra("requestId", "3");
		startActivityForResult(intent, REQUEST_ID2);
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return changes state, so a cancelled picker keeps the previous range
        // and button label. The display strings are set only here.
        if (requestCode == REQUEST_ID1 && resultCode == RESULT_OK) {
        	returnStartDate = data.getStringExtra("returnStartDate");
        	returnEndDate = data.getStringExtra("returnEndDate");
        	displayStartDate = data.getStringExtra("displayStartDate");
        	displayEndDate = data.getStringExtra("displayEndDate");
        	exportDates.setText(displayStartDate + " - " + displayEndDate);
        }
        if (requestCode == REQUEST_ID2 && resultCode == RESULT_OK) {
        	// The specialties string goes to the data source unchanged; the button only shows a
        	// fixed label.
        	selectedSpecialties = data.getStringExtra("returnSelectedSpecialties");
        	chosenSpecialties.setText("Multiple Specialties");
        }
    }
	
	/**
	 * The task runs asynchronously, so the analytics event is sent as the export starts, not after
	 * it finishes.
	 */
	public void createReport(View view) {
		exportPDF task = new exportPDF();
		task.execute(new String[] { "" });
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.send(MapBuilder
				.createEvent("Reporting", // Category
						"Reflection Report", // Action
						"Create", // Label
						null) // Value
						.build());
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * The worker writes file, reportTitle and caseDatesText, and onPostExecute reads file after
	 * the worker ends.
	 */
	private class exportPDF extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		// Dismiss the keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the form is swapped for the wait screen.
			imm.hideSoftInputFromWindow(reportTitleBox.getWindowToken(), 0);
			findViewById(R.id.titleBar).setVisibility(View.GONE);
			findViewById(R.id.mainScrollView).setVisibility(View.GONE);
			findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);
			Typeface tf2 = Typeface.createFromAsset(getAssets(),	"fonts/strokeRegular.otf");
			TextView progressView = (TextView) findViewById(R.id.waitText);
			progressView.setTypeface(tf2);
		}

		@Override
		protected String doInBackground(String... urls) {
		// Make sure SD card is available and writable
			String state = Environment.getExternalStorageState();
			// Without mounted storage nothing is written and file stays null, so onPostExecute
			// shows the form again.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// The report has a fixed name in a Trac folder on external storage, so each export
				// replaces the previous file.
				File exportDir = new File(Environment.getExternalStorageDirectory() + "/Trac");
				if (!exportDir.exists() && !exportDir.equals(null)) {
					exportDir.mkdirs();
				}
				file = new File(exportDir, "TracReflections.pdf");

			// Set the report title
				if (reportTitleBox.getText().toString().trim().equals("") || reportTitleBox.getText().toString().trim().equals("Select Title")) {
					reportTitle = "Reflections";
				} else {
					reportTitle = reportTitleBox.getText().toString();
				}
				
			// Set the case dates text strings
				if (returnStartDate.equals("1900/01/01/00/00")) {
					caseDatesText = "All Cases";
				} else {
					caseDatesText = "Cases from " + displayStartDate + " to " + displayEndDate;
				}
				
			// Get the user's name and GMC
				String nameTitle = userName.trim();
				if (userGrade.length() > 0){
					nameTitle += " | " + userGrade.trim();
				}
				if (userWorkplace.length() > 0){
					nameTitle += " | " + userWorkplace.trim();
				}
			
	        	datasource.export_getCountCases(selectedSpecialties, returnStartDate, returnEndDate);

				// try-with-resources closes the stream even when drawing throws.
				try (FileOutputStream out = new FileOutputStream(file)) {
					PDF pdf = new PDF(out);
					Page page = new Page(pdf, A4.PORTRAIT);
					// PDFjet places y downward from the top of the page. The filled band, 595
					// points wide (the full A4 portrait width), runs from y 20 to 120 and forms
					// the header background under the logo and the two right-aligned lines.
					Box flag = new Box();
					flag.setLocation(0f, 20f);
					flag.setSize(595, 100);
					flag.setColor(getResources().getColor(R.color.report_light_grey));
					flag.setFillShape(true);
					flag.drawOn(page);
					InputStream is = getAssets().open("logoreport.png");
					Image image1 = new Image(pdf, is, ImageType.PNG);
					// The stream is closed right after the Image constructor has read it.
					is.close();
					image1.setLocation(30f, 50f);
					image1.scaleBy(0.45f);
					image1.drawOn(page);
					// f1 is shared and resized before each use: 10 for the header lines, 24 for
					// the title, 12 for the details. The cell helpers set f2 to 9.
					Font f1 = new Font(pdf, CoreFont.HELVETICA);
					Font f2 = new Font(pdf, CoreFont.HELVETICA_BOLD);
					f1.setSize(10);
					TextLine header = new TextLine(f1, "Created with Trac: A New Kind of Logbook");
					header.setFont(f1);
					header.setColor(getResources().getColor(R.color.report_dark_grey));
					// Right-aligns the text: x = 595 − text width − 30, so the line ends 30 points
					// from the right edge.
					header.setLocation(595 - header.getWidth() - 30, 65);
					header.drawOn(page);
					TextLine header1 = new TextLine(f1, "www.medlog.example | @MedLogApp");
					header1.setFont(f1);
					header1.setColor(getResources().getColor(R.color.report_dark_grey));
					header1.setLocation(595 - header1.getWidth() - 30, 85);
					header1.drawOn(page);
				// Names and Titles
					f1.setSize(24);
					TextLine subtitle = new TextLine(f1, reportTitle);
					subtitle.setFont(f1);
					subtitle.setColor(getResources().getColor(R.color.bgblue));
					subtitle.setLocation(40, 200);
					subtitle.drawOn(page);
				// User details
					f1.setSize(12);
					TextLine details = new TextLine(f1, nameTitle);
					details.setFont(f1);
					details.setColor(getResources().getColor(R.color.tertiary));
					details.setLocation(40, 220);
					details.drawOn(page);
					TextLine caseDetails = new TextLine(f1, caseDatesText);
					caseDetails.setFont(f1);
					caseDetails.setColor(getResources().getColor(R.color.report_dark_grey));
					caseDetails.setLocation(40, 240);
					caseDetails.drawOn(page);
		
					// Fetches "Reflection" entries with the same filters. Each entry becomes a
					// blue title row, one plain row per line of its notes, and a blank spacer row.
					List<Procedure> reflectionList = datasource.export_getProceduresFull("Reflection", selectedSpecialties, returnStartDate, returnEndDate);
					Procedure procedure;

				// Reflections
					List<List<Cell>> reflectionTableData = new ArrayList<List<Cell>>();
					Cell reflectionCell;
					List<Cell> reflectionRow;
					// An empty result still yields a one-row table, so the draw loop always has
					// data.
					if (reflectionList.size()==0) {
						reflectionRow = new ArrayList<Cell>();
						reflectionCell = cellTableLeft(f2, "No reflections recorded", 515f, false);
						reflectionRow.add(reflectionCell);
						reflectionTableData.add(reflectionRow);
					} else {
						for (int i = 0; i < reflectionList.size(); i++) {
							procedure = reflectionList.get(i);

							reflectionRow = new ArrayList<Cell>();
							reflectionCell = cellHeaderLeft(f2, procedure.getProcedure(), 515f);
							reflectionRow.add(reflectionCell);
							reflectionTableData.add(reflectionRow);

							// Each line of the notes becomes its own row. Interior blank lines
							// give empty rows, and split drops trailing ones.
							String[] reflectionText = procedure.getNotes().split("\n");
							for (String reflectionTextItem : reflectionText) {
								reflectionRow = new ArrayList<Cell>();
								reflectionCell = cellTableLeft(f2, reflectionTextItem, 515f, false);
								reflectionRow.add(reflectionCell);
								reflectionTableData.add(reflectionRow);
							}

						// Reflection final row
							reflectionRow = new ArrayList<Cell>();
							reflectionCell = cellTableLeft(f2, " ", 515f, false);
							reflectionRow.add(reflectionCell);
							reflectionTableData.add(reflectionRow);
						}
					}

				// Draw the reflections information table
					Table reflectionTable = new Table();
					// All rows are data, so no header row repeats on continuation pages.
					reflectionTable.setData(reflectionTableData, Table.DATA_HAS_0_HEADER_ROWS);
					reflectionTable.setNoCellBorders();
					reflectionTable.setLocation(40, 260);
					Point p;
					// Wrapping keeps long notes inside the 515-point column, which is 595 minus
					// 40-point margins on each side.
					reflectionTable.wrapAroundCellText();
					// drawOn draws as many rows as fit and returns where drawing ended. While rows
					// remain, a new page is added and the table continues at y 50.
					while (true) {
						p = reflectionTable.drawOn(page);
						if (!reflectionTable.hasMoreData()) {
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
					    reflectionTable.setLocation(40, 50);
					}

				// Add more pages if required
					if (p.getY() > 700) {
						page = new Page(pdf, A4.PORTRAIT);
						p.setY(30);
					}
					// close writes the document out. On any exception file is set to null, so the
					// form comes back in place of the success screen.
					pdf.close();
				} catch (Exception e) {
					e.printStackTrace();
					file = null;
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
			findViewById(R.id.mainScrollView).setVisibility(file == null ? View.VISIBLE : View.GONE);
			findViewById(R.id.screen_success).setVisibility(file == null ? View.GONE : View.VISIBLE);
			findViewById(R.id.screen_wait).setVisibility(View.GONE);
			if (file == null) Toast.makeText(getApplicationContext(), "Report could not be created", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds a 20-point blue title at x 40 but doesn't draw it; the caller must call drawOn. It
	 * also resizes the font it is given.
	 */
	private TextLine drawSectionTitle(Font font, String textToDraw, float yPos) {
	    font.setSize(20);
		TextLine sectionTitle = new TextLine(font, textToDraw);
		sectionTitle.setFont(font);
		sectionTitle.setColor(getResources().getColor(R.color.bgblue));
		sectionTitle.setLocation(40, yPos);
		return sectionTitle;
	}
	
	/**
	 * Header cell: blue background, white text, 5 points of top and bottom padding and 10 on the
	 * left. Every cell helper sets the passed font to size 9 as a side effect.
	 */
	private Cell cellHeaderLeft(Font font, String textToDraw, float cellWidth) {
	    font.setSize(9);
	    Cell cell = new Cell(font, textToDraw);
		cell.setWidth(cellWidth);
		cell.setFont(font);
	    cell.setTopPadding(5);
		cell.setBottomPadding(5);
		cell.setLeftPadding(10);
		cell.setBgColor(getResources().getColor(R.color.bgblue));
		cell.setFgColor(getResources().getColor(R.color.white));
		return cell;
	}
	
	/**
	 * Same as cellHeaderLeft, but the text is centred and there is no left padding.
	 */
	private Cell cellHeaderCenter(Font font, String textToDraw, float cellWidth) {
	    font.setSize(9);
	    Cell cell = new Cell(font, textToDraw);
		cell.setWidth(cellWidth);
		cell.setFont(font);
	    cell.setTopPadding(5);
		cell.setBottomPadding(5);
		cell.setTextAlignment(Align.CENTER);
		cell.setBgColor(getResources().getColor(R.color.bgblue));
		cell.setFgColor(getResources().getColor(R.color.white));
		return cell;
	}
	
	/**
	 * Plain cell, shaded grey only when shaded is true; otherwise it keeps the default background.
	 */
	private Cell cellTableLeft(Font font, String textToDraw, float cellWidth, boolean shaded) {
	    font.setSize(9);
	    Cell cell = new Cell(font, textToDraw);
		cell.setWidth(cellWidth);
		cell.setFont(font);
	    cell.setTopPadding(5);
		cell.setBottomPadding(5);
		cell.setLeftPadding(10);
		if (shaded == true) {
			cell.setBgColor(getResources().getColor(R.color.infoboxgrey));
		}
		return cell;
	}
	
	/**
	 * Centred variant of cellTableLeft, with no left padding.
	 */
	private Cell cellTableCenter(Font font, String textToDraw, float cellWidth, boolean shaded) {
	    font.setSize(9);
	    Cell cell = new Cell(font, textToDraw);
		cell.setWidth(cellWidth);
		cell.setFont(font);
	    cell.setTopPadding(5);
		cell.setBottomPadding(5);
		cell.setTextAlignment(Align.CENTER);
		if (shaded == true) {
			cell.setBgColor(getResources().getColor(R.color.infoboxgrey));
		}
		return cell;
	}
}
