/*
 * Builds a multi-page A4 PDF summary of logged cases and lets the user open it afterwards. The
 * three filter buttons launch ReportFields with request codes 2, 3 and 4, and onActivityResult
 * stores the chosen dates, specialties and locations in fields. createReport starts the exportPDF
 * AsyncTask. Its onPreExecute swaps the form for a wait screen. Its doInBackground turns those
 * fields into a shared list of query filters, runs count and list queries through
 * EncountersDataSource and draws each table with PDFjet, moving to a new page when a table runs
 * off the current one. The file field carries the result from the background work to
 * onPostExecute, which shows success or returns to the form, and then to viewReport.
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
import android.util.Log;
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

/**
 * Holds the filter state between visits to ReportFields and the background export. onCreate and
 * onActivityResult write these fields on the UI thread, and exportPDF reads them when the report
 * is built.
 */
public class ReportCreate extends Activity {

	// Debugging
	static final String TAG = "TracDebug";
	
	/**
	 * Opened in onCreate and queried many times by exportPDF; every number and row label in the
	 * report comes from its universal_countCases and universal_getList calls.
	 */
	private EncountersDataSource datasource;
	/**
	 * The app's private preferences; only onCreate reads them, to fill in the profile strings
	 * shown under the report title.
	 */
	SharedPreferences prefs;

	/**
	 * Path of the generated PDF, set in doInBackground and reset to null when building fails;
	 * onPostExecute reads null as no report, and viewReport hands this path to a PDF viewer.
	 */
	File file;
	/**
	 * The labels of these buttons are replaced after ReportFields returns, so the form shows which
	 * filters are active.
	 */
	Button exportDates, chosenSpecialties, chosenLocations;
	EditText reportTitleBox;
	/**
	 * The return pair are query bounds in slash-separated year/month/day/hour/minute form and feed
	 * the date filter. The display pair are readable forms for the button and the PDF subtitle,
	 * and stay null until a range is picked.
	 */
	String returnStartDate, returnEndDate, displayStartDate, displayEndDate;
	/**
	 * An empty string means no filter of that kind. Otherwise the string returned by ReportFields
	 * is passed unchanged as the value of a LIST filter.
	 */
	String selectedSpecialties = "", selectedLocations = "";
	String caseDatesText;
	/**
	 * Each part stays empty when its preference is blank, and doInBackground then leaves out its "
	 * | " separator.
	 */
	String userName = "", userGrade = "", userWorkplace = "";
	String reportTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_create);

		// Same preferences file name as the package, opened in private mode so only this app reads
		// it.
		prefs = getSharedPreferences("com.evnoria.trac",
				Context.MODE_PRIVATE);

		// Each part is added only when it is non-blank after trimming, and the raw value is
		// followed by a space. With title T, first name F, last name L and registration N the
		// result is "T F L - N". With no number, the trailing space is removed later by trim() in
		// doInBackground.
		if (prefs.getString("title", "").trim().length() > 0) {
			userName = userName + prefs.getString("title", "") + " ";
		}
		if (prefs.getString("firstname", "").trim().length() > 0) {
			userName = userName + prefs.getString("firstname", "") + " ";
		}
		if (prefs.getString("lastname", "").trim().length() > 0) {
			userName = userName + prefs.getString("lastname", "") + " ";
		}
		if (prefs.getString("gmc", "").trim().length() > 0) {
			userName = userName + "- " + prefs.getString("gmc", "");
		}
		// Grade and workplace are kept apart from the name so doInBackground can join all three
		// with " | " separators.
		if (prefs.getString("grade", "").trim().length() > 0) {
			userGrade = prefs.getString("grade", "");
		}
		if (prefs.getString("trust", "").trim().length() > 0) {
			userWorkplace = prefs.getString("trust", "");
		}
		// Opened before any button can start an export, because doInBackground queries it
		// directly.
		datasource = new EncountersDataSource(this);
		datasource.open();

		exportDates = (Button) findViewById(R.id.export_dates);
		chosenSpecialties = (Button) findViewById(R.id.export_specialties);
		chosenLocations = (Button) findViewById(R.id.export_location);
		// Default bounds run from a start in 1900 to the first of January of the year after the
		// current one, so every logged case falls inside. doInBackground checks for this exact
		// start string and then prints "All Cases" instead of a date range.
		returnStartDate = "1900/01/01/00/00";
		returnEndDate = (Calendar.getInstance().get(Calendar.YEAR) + 1)
				+ "/01/01/00/00";
		// The same box is read later in doInBackground for the title and in onPreExecute for its
		// window token.
		reportTitleBox = (EditText) findViewById(R.id.export_title);

		Typeface.createFromAsset(getAssets(), "fonts/disco.ttf");
		// The custom typeface is loaded from assets and applied only to the create button here;
		// onPreExecute loads it again for the wait text.
		Typeface strokeregular = Typeface
				.createFromAsset(getAssets(), "fonts/strokeRegular.otf");

		Button createReport = (Button) findViewById(R.id.createReport);
		createReport.setTypeface(strokeregular);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so the analytics library records when this screen is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Closes this screen and returns to whichever activity opened it.
	 */
	public void goBack(View view) {
		finish();
	}

	public void goHome(View view) {
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainMenu in the task is brought forward and
		// the activities above it are finished, so Back from the menu does not return here.
		Intent myIntent = new Intent(getApplicationContext(), MainMenu.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(myIntent);
		this.finish();
	}

	/**
	 * Hands the generated file to whatever app handles application/pdf. It depends on file having
	 * been set by a successful run, which is the only case where onPostExecute shows the success
	 * screen that leads here.
	 */
	public void viewReport(View view) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		// FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack, so leaving it returns
		// straight to this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		this.startActivity(intent);
	}

	/**
	 * Clears the "Select Title" placeholder when the box is tapped so the user types over an empty
	 * field; any other text is kept.
	 */
	public void exportTitle(View view) {
		EditText b = (EditText) view;
		if (b.getText().toString().equals("Select Title")) {
			b.setText("");
		}
	}

	public void exportDates(View view) {
		// The "requestId" extra tells ReportFields which selector to show. Request code 2 must
		// match the date branch in onActivityResult.
		Intent intent = new Intent(this, ReportFields.class);
		intent.putExtra("requestId", "2");
		startActivityForResult(intent, 2);
	}

	public void exportSpecialties(View view) {
		// Request code 3 pairs with the specialties branch in onActivityResult.
		Intent intent = new Intent(this, ReportFields.class);
		intent.putExtra("requestId", "3");
		startActivityForResult(intent, 3);
	}

	public void exportLocations(View view) {
		// Request code 4 pairs with the locations branch in onActivityResult.
		Intent intent = new Intent(this, ReportFields.class);
		intent.putExtra("requestId", "4");
		startActivityForResult(intent, 4);

	}

	// This method is called after returning from app for exporting a report
	// It grabs the results for the filters and updates the main export screen
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply replaces the stored values. A cancelled picker leaves the
		// previous range, including the all-cases default, in place.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				returnStartDate = data.getStringExtra("returnStartDate");
				returnEndDate = data.getStringExtra("returnEndDate");
				displayStartDate = data.getStringExtra("displayStartDate");
				displayEndDate = data.getStringExtra("displayEndDate");

				// With display strings S and E the button reads "S - E".
				exportDates.setText(displayStartDate + " - " + displayEndDate);
			}
		}
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				// The returned string is stored as-is and becomes the value of the specialty LIST
				// filter in doInBackground.
				selectedSpecialties = data
						.getStringExtra("returnSelectedSpecialties");
				// The label is the same fixed text however many specialties were chosen.
				chosenSpecialties.setText("Multiple Specialties");
			}
		}
		if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				selectedLocations = data
						.getStringExtra("returnSelectedLocations");
				// As with specialties, the label does not reflect the number of locations picked.
				chosenLocations.setText("Multiple Locations");
			}
		}
	}

	public void createReport(View view) {
		// The single empty-string argument is only a placeholder; doInBackground ignores its
		// parameters.
		exportPDF task = new exportPDF();
		task.execute((new String[] { "" }));

		// Log to Google Analytics how many reports are generated
		EasyTracker.getInstance(this).send(
				MapBuilder.createEvent("Reporting", "Full Report", "Create",
						null).build());
	}

	/**
	 * The three String type parameters are placeholders. No progress is published, and the
	 * returned value is not used by onPostExecute, which checks the outer file field instead.
	 */
	private class exportPDF extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Hides the keyboard using the title box's window token so it does not cover the wait
			// screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(reportTitleBox.getWindowToken(), 0);

			// Hides the title bar and form and shows the wait screen. onPostExecute reverses this.
			findViewById(R.id.titleBar).setVisibility(View.GONE);
			findViewById(R.id.mainScrollView).setVisibility(View.GONE);
			findViewById(R.id.screen_wait).setVisibility(View.VISIBLE);

			Typeface strokeregular = Typeface.createFromAsset(getAssets(),
					"fonts/strokeRegular.otf");
			TextView progressView = (TextView) findViewById(R.id.waitText);
			progressView.setTypeface(strokeregular);
		}

		@Override
		protected String doInBackground(String... args) {
			// Check whether external storage is available
			String state = Environment.getExternalStorageState();
			// If external storage is not mounted, nothing is written and file stays null, so
			// onPostExecute shows the form again.
			if (Environment.MEDIA_MOUNTED.equals(state)) {

				// Check dir
				File exportDir = new File(
						Environment.getExternalStorageDirectory() + "/Trac");
				// mkdirs also creates any missing parent folders. An existing Trac folder is left
				// alone and reused.
				if (!exportDir.exists() && !exportDir.equals(null)) {
					exportDir.mkdirs();
				}

				// Output file, overwritten if it already exists
				file = new File(exportDir, "TracReport.pdf");

				// A blank title, or the untouched "Select Title" placeholder, falls back to
				// "Training Report". Otherwise the untrimmed text is used.
				if (reportTitleBox.getText().toString().trim().equals("")
						|| reportTitleBox.getText().toString().trim()
								.equals("Select Title")) {
					reportTitle = "Training Report";
				} else {
					reportTitle = reportTitleBox.getText().toString();
				}

				// Only the default start string means no range was picked. In that case
				// displayStartDate is still null, and this branch keeps it out of the text.
				if (returnStartDate.equals("1900/01/01/00/00")) {
					caseDatesText = "All Cases";
				} else {
					caseDatesText = "Cases from " + displayStartDate + " to "
							+ displayEndDate;
				}
				// With name "T F L - N", grade G and workplace W this gives "T F L - N | G | W". A
				// missing grade or workplace drops its " | " part.
				String nameTitle = userName.trim();
				if (userGrade.length() > 0)
					nameTitle = nameTitle + " | " + userGrade.trim();
				if (userWorkplace.length() > 0)
					nameTitle = nameTitle + " | " + userWorkplace.trim();
				// Each argument list begins with an entry naming what to select and from which
				// table, followed by four-part filters of field, table, value and match type.
				// universalArgs holds the filters the user chose and is appended to every query.
				// subqueryArgs is a copy of queryArgs with one more filter added for a single
				// cell.
				ArrayList<String[]> queryArgs = new ArrayList<String[]>();
				ArrayList<String[]> subqueryArgs = new ArrayList<String[]>();
				ArrayList<String[]> universalArgs = new ArrayList<String[]>();

				// The BETWEEN value packs both bounds into one string joined by "###", the same
				// separator used later for age and time ranges.
				if (returnStartDate != "") {
					String[] field_Date = new String[4];
					field_Date[0] = "unix"; // field name
					field_Date[1] = "encounters"; // table name
					field_Date[2] = returnStartDate + "###" + returnEndDate; // values
					field_Date[3] = "BETWEEN"; // match type
					universalArgs.add(field_Date);
				}
				if (selectedLocations != "") {
					String[] field_Location = new String[4];
					field_Location[0] = "location"; // field name
					field_Location[1] = "encounters"; // table name
					field_Location[2] = selectedLocations; // values
					field_Location[3] = "LIST"; // match type
					universalArgs.add(field_Location);
				}
				if (selectedSpecialties != "") {
					String[] field_Specialty = new String[4];
					field_Specialty[0] = "specialty"; // field name
					// Specialty is filtered on the ga table, while dates and locations are
					// filtered on encounters.
					field_Specialty[1] = "ga"; // table name
					field_Specialty[2] = selectedSpecialties; // values
					field_Specialty[3] = "LIST"; // match type
					universalArgs.add(field_Specialty);
				}

				// queryArgs is cleared before every new query in this method because it is reused
				// throughout. Leftover filters would narrow the next count.
				queryArgs.clear();
				queryArgs.add(new String[] { "*", "encounters" });
				queryArgs.addAll(universalArgs);
				// Counts encounters under the chosen filters only. This figure is used only in the
				// banner, while the tables use GATableTotal or RATableTotal.
				final int totalCases = datasource
						.universal_countCases(queryArgs);
				// try-with-resources closes the stream whether building succeeds or throws. Any
				// exception in this block goes to the catch below, and file is then cleared.
				try (FileOutputStream out = new FileOutputStream(file)) {
					PDF pdf = new PDF(out);
					Page page = new Page(pdf, A4.PORTRAIT);

					// Draw filled box at top of page
					Box flag = new Box();
					// Page coordinates run in points with y growing down the page. The band spans
					// the full 595-point A4 width and is 100 points tall, starting 20 points from
					// the top.
					flag.setLocation(0f, 20f);
					flag.setSize(595, 100);
					flag.setColor(getResources()
							.getColor(R.color.report_light_grey));
					flag.setFillShape(true);
					flag.drawOn(page);

					// Draw logo
					InputStream is = getAssets().open("logoreport.png");
					Image image1 = new Image(pdf, is, ImageType.PNG);
					is.close();
					image1.setLocation(30, 50);
					image1.scaleBy(0.45f);
					image1.drawOn(page);

					// Draw header text
					Font f1 = new Font(pdf, CoreFont.HELVETICA);
					Font f2 = new Font(pdf, CoreFont.HELVETICA_BOLD);
					f1.setSize(10);
					TextLine header = new TextLine(f1,
							"Created with Trac: A New Kind of Logbook");
					header.setFont(f1);
					header.setColor(getResources().getColor(
							R.color.report_dark_grey));
					// Right-aligned with a 30-point margin: x is 595 minus the text width minus
					// 30. A 200-point-wide line starts at x 365.
					header.setLocation(595 - header.getWidth() - 30, 65);
					header.drawOn(page);
					TextLine header1 = new TextLine(f1,
							"www.logbook.example | @LogbookMedical");
					header1.setFont(f1);
					header1.setColor(getResources().getColor(
							R.color.report_dark_grey));
					header1.setLocation(595 - header1.getWidth() - 30, 85);
					header1.drawOn(page);

					// Draw summary header
					f1.setSize(34);
					TextLine title = new TextLine(f1, "Summary");
					title.setFont(f1);
					title.setColor(getResources().getColor(
							R.color.report_light_grey));
					title.setLocation(40, 200);
					title.drawOn(page);

					// Draw report title
					f1.setSize(24);
					TextLine subtitle = new TextLine(f1, reportTitle);
					subtitle.setFont(f1);
					subtitle.setColor(getResources().getColor(R.color.bgblue));
					subtitle.setLocation(40, 230);
					subtitle.drawOn(page);

					// Draw user details
					f1.setSize(12);
					TextLine details = new TextLine(f1, nameTitle);
					details.setFont(f1);
					details.setColor(getResources()
							.getColor(R.color.tertiary));
					details.setLocation(40, 250);
					details.drawOn(page);

					// Draw case date range
					TextLine caseDetails = new TextLine(f1, caseDatesText);
					caseDetails.setFont(f1);
					caseDetails.setColor(getResources().getColor(
							R.color.report_dark_grey));
					caseDetails.setLocation(40, 270);
					caseDetails.drawOn(page);

					// Draw total case number banner
					f1.setSize(24);
					// The text is measured at size 24 before the box is sized. The box starts at x
					// 40 and is the text width plus 70 wide; the text starts at x 55, which leaves
					// 15 points of fill on the left and 55 on the right. The box is drawn before
					// the text so the white text sits on top.
					TextLine caseNumber = new TextLine(f1, "Total Cases: "
							+ totalCases);
					caseNumber.setFont(f1);
					caseNumber.setColor(getResources().getColor(R.color.white));
					caseNumber.setLocation(55, 332);
					Box cases = new Box();
					cases.setLocation(40, 300);
					cases.setSize(caseNumber.getWidth() + 70, 50);
					cases.setColor(getResources().getColor(R.color.tertiary));
					cases.setFillShape(true);
					cases.drawOn(page);
					caseNumber.drawOn(page);

					// Pull answer lists from database and add to arraylists
					queryArgs.clear();
					// The four-part first entry asks universal_getList for specialty values from
					// ga under the chosen filters. Each returned value becomes one row in both the
					// supervision and age tables.
					queryArgs
							.add(new String[] { "specialty", "ga", "specialty",
									"ga" });
					queryArgs.addAll(universalArgs);
					List<String> specialtyList = datasource
							.universal_getList(queryArgs);

					// Five fixed supervision categories. Each supervision-split table adds a sixth
					// "Other" column for cases that match none of them.
					List<String> supervision = new ArrayList<String>();
					supervision.add("Immediate");
					supervision.add("Local");
					supervision.add("Distant");
					supervision.add("Solo");
					supervision.add("Teaching");

					// ////////////// Draw section header for "Specialty" table
					TextLine sectionTitle = drawSectionTitle(f1,
							"Cases by Supervision", 400);
					sectionTitle.drawOn(page);

					List<List<Cell>> tableData = new ArrayList<List<Cell>>();
					boolean alternateRows = true;
					// One slot per supervision category plus one for Other (indices 0 to 4 and 5).
					// The slots add up down the column for the total row.
					int[] columnTotals = new int[supervision.size() + 1];
					queryArgs.clear();
					queryArgs.add(new String[] { "*", "ga" });
					queryArgs.addAll(universalArgs);
					// Number of ga records under the chosen filters. It is printed in the Total
					// rows and used as the percentage denominator in the supervision, age, ASA,
					// priority, work pattern and both general anaesthetic tables.
					int GATableTotal = datasource.universal_countCases(queryArgs);
					// i runs from -1 to size: -1 is the header row, 0 to size-1 are data rows and
					// size is the total row. With an empty list, i = 0 reaches the size == 0
					// branch first, so the table has only the header and one "No cases recorded"
					// row.
					for (int i = -1; i <= specialtyList.size(); i++) {
						List<Cell> row = new ArrayList<Cell>();
						if (i == -1) {
							Cell cell = cellHeaderLeft(f2, "Specialty", 100);
							row.add(cell);
							for (int q = 0; q <= supervision.size(); q++) {
								String supervisionTitle;
								if (q == supervision.size())
									supervisionTitle = "Other";
								else
									supervisionTitle = supervision.get(q);
								// 315 / 6 = 52.5 points per column. With the 100-point label and
								// two 50-point columns a row is 515 points, the same width as the
								// single "No cases recorded" cell and the 595-point page less 40
								// points on each side.
								cell = cellHeaderCenter(f2, supervisionTitle,
										315f / (supervision.size() + 1));
								row.add(cell);
							}
							cell = cellHeaderCenter(f2, "Total", 50);
							row.add(cell);
							cell = cellHeaderCenter(f2, "%", 50);
							row.add(cell);
						} else if (specialtyList.size() == 0) {
							Cell cell = cellTableLeft(f2,
									"No cases recorded", 515, alternateRows);
							row.add(cell);
						} else if (i == specialtyList.size()) {
							Cell cell = cellHeaderLeft(f2, "Total", 100);
							row.add(cell);
							for (int q = 0; q <= supervision.size(); q++) {
								cell = cellHeaderCenter(f2, columnTotals[q] + "",
										315f / (supervision.size() + 1));
								row.add(cell);
							}
							cell = cellHeaderCenter(f2, GATableTotal + "", 50);
							row.add(cell);
							cell = cellHeaderCenter(f2, "100%", 50);
							row.add(cell);

						} else {
							int rowCount = 0;
							// Each data row runs one count for the specialty and one per
							// supervision category, each with the universal filters plus an EQUALS
							// match on this specialty.
							String currentSpecialty = specialtyList.get(i);
							Cell cell = cellTableLeft(f2, currentSpecialty, 100,
									alternateRows);
							row.add(cell);
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "specialty", "ga",
									currentSpecialty, "EQUALS" });

							int specialtyTotal = datasource.universal_countCases(queryArgs);
							for (int q = 0; q <= supervision.size(); q++) {
								int value;
								// The last column is a remainder, not a query. With a specialty
								// total of 10 and category counts 3, 2, 0, 4 and 0, Other is 1.
								// That makes rowCount equal the specialty total unless the
								// category counts overlap.
								if (q == supervision.size())
									value = specialtyTotal - rowCount;
								else {
									String supervisionTitle = supervision.get(q);
									subqueryArgs.clear();
									subqueryArgs.addAll(queryArgs);
									// The LIKE pattern is the category name followed by "%", so it
									// matches supervision values that begin with that name.
									subqueryArgs.add(new String[] {
											"supervision", "ga",
											supervisionTitle + "%", "LIKE" });
									value = datasource
											.universal_countCases(subqueryArgs);
								}
								cell = cellTableCenter(f1, value + "",
										315f / (supervision.size() + 1),
										alternateRows);
								row.add(cell);
								// Column sums are built up row by row here and printed in the
								// total row, which comes last because i == size is the final
								// iteration.
								columnTotals[q] = columnTotals[q] + value;
								rowCount = rowCount + value;
							}
							// Total for specialty
							cell = cellTableCenter(f2, "" + rowCount, 50,
									alternateRows);
							row.add(cell);

							// Percentage of specialty from total
							int rowPercentage = Math.round((float) rowCount
									/ (float) GATableTotal * 100f);
							cell = cellTableCenter(f2, "" + rowPercentage
									+ "%", 50, alternateRows);
							row.add(cell);

							// Swap alternate rows
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						// The header row, data rows and total row are added in loop order, and
						// that is the order they print.
						tableData.add(row);
					}
					Table table = new Table();
					// The first row of tableData is treated as the header row, and the rest as
					// data.
					table.setData(tableData, Table.DATA_HAS_1_HEADER_ROWS);
					table.setNoCellBorders();
					table.setLocation(40, 420);
					table.wrapAroundCellText();
					table.getNumberOfPages(page);
					Point point;
					// drawOn draws as many rows as fit and returns the point below the last row
					// drawn. While rows remain, a new page is added and the table resumes at (40,
					// 50).
					while (true) {
						point = table.drawOn(page);
						if (!table.hasMoreData()) {
							// check if beyond page, if yes, create new page
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						table.setLocation(40, 50);
					}

					// ////////////// Draw section header for "Age" table
					sectionTitle = drawSectionTitle(f1, "Cases by Age", point.getY() + 50);
					sectionTitle.drawOn(page);

					List<List<Cell>> ageTableData = new ArrayList<List<Cell>>();
					alternateRows = true;
					// Six age brackets: under 1, 1–5, 6–15, 16–80, over 80, and Other.
					int[] ageColumnTotals = new int[6];
					for (int i = -1; i <= specialtyList.size(); i++) {
						List<Cell> ageRow = new ArrayList<Cell>();
						if (i == -1) {
							Cell ageCell = cellHeaderLeft(f2, "Specialty", 100);
							ageRow.add(ageCell);

							// Add cells for <1 year, 1-5 year, 6-15 year, 16-80
							// year, >80 year, Other years and Total columns
							ageCell = cellHeaderCenter(f2, "<1 yr", 52.5f);
							ageRow.add(ageCell);
							ageCell = cellHeaderCenter(f2, "1-5 yr", 52.5f);
							ageRow.add(ageCell);
							ageCell = cellHeaderCenter(f2, "6-15 yr", 52.5f);
							ageRow.add(ageCell);
							ageCell = cellHeaderCenter(f2, "16-80 yr", 52.5f);
							ageRow.add(ageCell);
							ageCell = cellHeaderCenter(f2, ">80 yrs", 52.5f);
							ageRow.add(ageCell);
							ageCell = cellHeaderCenter(f2, "Other", 52.5f);
							ageRow.add(ageCell);
							ageCell = cellHeaderCenter(f2, "Total", 50);
							ageRow.add(ageCell);
							ageCell = cellHeaderCenter(f2, "%", 50);
							ageRow.add(ageCell);

						} else if (specialtyList.size() == 0) {
							Cell ageCell = cellTableLeft(f2,
									"No cases recorded", 515, alternateRows);
							ageRow.add(ageCell);
						} else if (i == specialtyList.size()) {
							Cell ageCell = cellHeaderLeft(f2, "Total", 100);
							ageRow.add(ageCell);
							for (int q = 0; q <= 5; q++) {
								ageCell = cellHeaderCenter(f2, ageColumnTotals[q]
										+ "", 52.5f);
								ageRow.add(ageCell);
							}
							ageCell = cellHeaderCenter(f2, GATableTotal + "", 50);
							ageRow.add(ageCell);
							ageCell = cellHeaderCenter(f2, "100%", 50);
							ageRow.add(ageCell);

						} else {
							int rowCount = 0;
							String currentSpecialty = specialtyList.get(i);
							Cell ageCell = cellTableLeft(f2, currentSpecialty, 100,
									alternateRows);
							ageRow.add(ageCell);
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "specialty", "ga",
									currentSpecialty, "EQUALS" });
							int specialtyTotal = datasource.universal_countCases(queryArgs);
							// Add value for <1 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							// Ages are matched on encounters with inclusive bounds packed as
							// "low###high". The brackets 0, 1–5, 6–15, 16–80 and 81–999 do not
							// overlap for whole-number ages.
							subqueryArgs.add(new String[] { "age", "encounters",
									"0###0", "BETWEEN" }); // Under 1
							int value = datasource.universal_countCases(subqueryArgs);
							ageCell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							ageRow.add(ageCell);
							ageColumnTotals[0] = ageColumnTotals[0] + value; // Total
																				// for
																				// column
							rowCount = rowCount + value; // Count for row

							// Add value for 1-5 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"1###5", "BETWEEN" }); // 1-5
							value = datasource.universal_countCases(subqueryArgs);
							ageCell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							ageRow.add(ageCell);
							ageColumnTotals[1] = ageColumnTotals[1] + value;
							rowCount = rowCount + value;

							// Add value for 6-15 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"6###15", "BETWEEN" }); // 6-15
							value = datasource.universal_countCases(subqueryArgs);
							ageCell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							ageRow.add(ageCell);
							ageColumnTotals[2] = ageColumnTotals[2] + value;
							rowCount = rowCount + value;

							// Add value for 16-80 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"16###80", "BETWEEN" }); // 16-80
							value = datasource.universal_countCases(subqueryArgs);
							ageCell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							ageRow.add(ageCell);
							ageColumnTotals[3] = ageColumnTotals[3] + value;
							rowCount = rowCount + value;

							// Add value for >80 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"81###999", "BETWEEN" }); // 81+
							value = datasource.universal_countCases(subqueryArgs);
							ageCell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							ageRow.add(ageCell);
							ageColumnTotals[4] = ageColumnTotals[4] + value;
							rowCount = rowCount + value;

							// Add value for Other years column
							value = specialtyTotal - rowCount;
							ageCell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							ageRow.add(ageCell);
							ageColumnTotals[5] = ageColumnTotals[5] + value;
							rowCount = rowCount + value;

							ageCell = cellTableCenter(f2, "" + rowCount, 50,
									alternateRows);
							ageRow.add(ageCell);

							// Percentage of specialty from total
							int rowPercentage = Math.round((float) rowCount
									/ (float) GATableTotal * 100f);
							ageCell = cellTableCenter(f2, "" + rowPercentage
									+ "%", 50, alternateRows);
							ageRow.add(ageCell);

							// alternate rows for shading
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						ageTableData.add(ageRow);
					}
					Table ageTable = new Table();
					ageTable.setData(ageTableData, Table.DATA_HAS_1_HEADER_ROWS);
					ageTable.setNoCellBorders();
					ageTable.setLocation(40, point.getY() + 70f);
					ageTable.wrapAroundCellText();
					ageTable.getNumberOfPages(page);
					while (true) {
						point = ageTable.drawOn(page);
						if (!ageTable.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						ageTable.setLocation(40, 50);
					}

					// ////////// Table for ASA Grade
					sectionTitle = drawSectionTitle(f1, "Cases by ASA", point.getY() + 50);
					sectionTitle.drawOn(page);
					List<List<Cell>> asaTableData = new ArrayList<List<Cell>>();
					alternateRows = true;
					// Sized like the other supervision tables because the ASA rows are split by
					// the same six supervision columns.
					int[] asaColumnTotals = new int[supervision.size() + 1];
					// Each entry is matched with EQUALS against the ga asa field. The digits are
					// shown with an "ASA-" prefix but queried bare, while "Not Specified" is both
					// the label and the matched value.
					String[] asaList = new String[] { "1", "2", "3", "4", "5",
							"6", "Not Specified" };
					// The list is fixed, so there is no empty case. The loop always yields a
					// header, seven grade rows and a total row.
					for (int i = -1; i <= asaList.length; i++) {
						List<Cell> asaRow = new ArrayList<Cell>();
						if (i == -1) {
							// ////////////// Table header row
							Cell asaCell = cellHeaderLeft(f2, "ASA Grade", 100);
							asaRow.add(asaCell);
							for (int q = 0; q <= supervision.size(); q++) {
								String supervisionTitle;
								if (q == supervision.size())
									supervisionTitle = "Other";
								else
									supervisionTitle = supervision.get(q);
								asaCell = cellHeaderCenter(f2, supervisionTitle,
										315f / (supervision.size() + 1));
								asaRow.add(asaCell);
							}
							asaCell = cellHeaderCenter(f2, "Total", 50);
							asaRow.add(asaCell);
							asaCell = cellHeaderCenter(f2, "%", 50);
							asaRow.add(asaCell);

						} else if (i == asaList.length) {
							// ////////////// Table total row
							Cell asaCell = cellHeaderLeft(f2, "Total", 100);
							asaRow.add(asaCell);
							for (int q = 0; q <= supervision.size(); q++) {
								asaCell = cellHeaderCenter(f2, asaColumnTotals[q]
										+ "", 315f / (supervision.size() + 1));
								asaRow.add(asaCell);
							}
							asaCell = cellHeaderCenter(f2, GATableTotal + "", 50);
							asaRow.add(asaCell);
							asaCell = cellHeaderCenter(f2, "100%", 50);
							asaRow.add(asaCell);
						} else {
							// ////////////// Standard data row
							int rowCount = 0;
							String currentASA = asaList[i];
							Cell asaCell;
							// Only the digit grades get the "ASA-" prefix in the label; the query
							// below still uses the bare value in currentASA.
							if (currentASA.equals("Not Specified"))
								asaCell = cellTableLeft(f2, currentASA, 100,
										alternateRows);
							else
								asaCell = cellTableLeft(f2, "ASA-" + currentASA,
										100, alternateRows);
							asaRow.add(asaCell);
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "asa", "ga",
									currentASA, "EQUALS" });
							int asaTotal = datasource.universal_countCases(queryArgs);
							for (int q = 0; q <= supervision.size(); q++) {
								int value;
								if (q == supervision.size())
									value = asaTotal - rowCount;
								else {
									String supervisionTitle = supervision.get(q);
									subqueryArgs.clear();
									subqueryArgs.addAll(queryArgs);
									subqueryArgs.add(new String[] {
											"supervision", "ga",
											supervisionTitle + "%", "LIKE" });
									value = datasource
											.universal_countCases(subqueryArgs);
								}
								asaCell = cellTableCenter(f1, value + "",
										315f / (supervision.size() + 1),
										alternateRows);
								asaRow.add(asaCell);
								asaColumnTotals[q] = asaColumnTotals[q] + value;
								rowCount = rowCount + value;
							}
							// Total for row
							asaCell = cellTableCenter(f2, "" + rowCount, 50,
									alternateRows);
							asaRow.add(asaCell);

							// Percentage of row from total
							int rowPercentage = Math.round((float) rowCount
									/ (float) GATableTotal * 100f);
							asaCell = cellTableCenter(f2, "" + rowPercentage
									+ "%", 50, alternateRows);
							asaRow.add(asaCell);

							// alternate rows for shading
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						asaTableData.add(asaRow);
					}
					Table asaTable = new Table();
					asaTable.setData(asaTableData, Table.DATA_HAS_1_HEADER_ROWS);
					asaTable.setNoCellBorders();
					asaTable.setLocation(40, point.getY() + 70f);
					asaTable.wrapAroundCellText();
					while (true) {
						point = asaTable.drawOn(page);
						if (!asaTable.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						asaTable.setLocation(40, 50);
					}

					// ////////// Table for Priority status
					sectionTitle = drawSectionTitle(f1, "Cases by Priority", point.getY() + 50);
					sectionTitle.drawOn(page);

					// Row labels come from the priority values found in ga under the chosen
					// filters.
					queryArgs.clear();
					queryArgs.add(new String[] { "priority", "ga", "priority",
							"ga" });
					queryArgs.addAll(universalArgs);
					List<String> priorityList = datasource.universal_getList(queryArgs);

					List<List<Cell>> priorityTableData = new ArrayList<List<Cell>>();
					alternateRows = true;
					int[] priorityColumnTotals = new int[supervision.size() + 1];
					// There is no empty-list branch here. With no priorities, i = 0 equals the
					// size and the table shows just the header and a total row of zeros.
					for (int i = -1; i <= priorityList.size(); i++) {
						List<Cell> priorityRow = new ArrayList<Cell>();
						if (i == -1) {
							// ////////////// Table header row
							Cell priorityCell = cellHeaderLeft(f2, "Priority",
									100);
							priorityRow.add(priorityCell);
							for (int q = 0; q <= supervision.size(); q++) {
								String supervisionTitle;
								if (q == supervision.size())
									supervisionTitle = "Other";
								else
									supervisionTitle = supervision.get(q);
								priorityCell = cellHeaderCenter(f2,
										supervisionTitle,
										315f / (supervision.size() + 1));
								priorityRow.add(priorityCell);
							}
							priorityCell = cellHeaderCenter(f2, "Total", 50);
							priorityRow.add(priorityCell);
							priorityCell = cellHeaderCenter(f2, "%", 50);
							priorityRow.add(priorityCell);
						} else if (i == priorityList.size()) {
							// ////////////// Table total row
							Cell priorityCell = cellHeaderLeft(f2, "Total", 100);
							priorityRow.add(priorityCell);
							for (int q = 0; q <= supervision.size(); q++) {
								priorityCell = cellHeaderCenter(f2,
										priorityColumnTotals[q] + "",
										315f / (supervision.size() + 1));
								priorityRow.add(priorityCell);
							}
							priorityCell = cellHeaderCenter(f2, GATableTotal + "",
									50);
							priorityRow.add(priorityCell);
							priorityCell = cellHeaderCenter(f2, "100%", 50);
							priorityRow.add(priorityCell);
						} else {
							// ////////////// Standard data row
							int rowCount = 0;
							String currentPriority = priorityList.get(i);
							Cell priorityCell = cellTableLeft(f2, currentPriority,
									100, alternateRows);
							priorityRow.add(priorityCell);
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "priority", "ga",
									currentPriority, "EQUALS" });
							int priorityTotal = datasource
									.universal_countCases(queryArgs);
							for (int q = 0; q <= supervision.size(); q++) {
								int value;
								if (q == supervision.size())
									value = priorityTotal - rowCount;
								else {
									String supervisionTitle = supervision.get(q);
									subqueryArgs.clear();
									subqueryArgs.addAll(queryArgs);
									subqueryArgs.add(new String[] {
											"supervision", "ga",
											supervisionTitle + "%", "LIKE" });
									value = datasource
											.universal_countCases(subqueryArgs);
								}
								priorityCell = cellTableCenter(f1, value + "",
										315f / (supervision.size() + 1),
										alternateRows);
								priorityRow.add(priorityCell);
								priorityColumnTotals[q] = priorityColumnTotals[q]
										+ value;
								rowCount = rowCount + value;
							}
							// Total for row
							priorityCell = cellTableCenter(f2, "" + rowCount, 50,
									alternateRows);
							priorityRow.add(priorityCell);

							// Percentage of row from total
							int rowPercentage = Math.round((float) rowCount
									/ (float) GATableTotal * 100f);
							priorityCell = cellTableCenter(f2, "" + rowPercentage
									+ "%", 50, alternateRows);
							priorityRow.add(priorityCell);

							// alternate rows for shading
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						priorityTableData.add(priorityRow);
					}
					Table priorityTable = new Table();
					priorityTable.setData(priorityTableData,
							Table.DATA_HAS_1_HEADER_ROWS);
					priorityTable.setNoCellBorders();
					priorityTable.setLocation(40, point.getY() + 70f);
					priorityTable.wrapAroundCellText();
					while (true) {
						point = priorityTable.drawOn(page);
						if (!priorityTable.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						priorityTable.setLocation(40, 50);
					}

					// Create TEACHING EXPERIENCE table

					sectionTitle = drawSectionTitle(f1, "Teaching Experience",
							point.getY() + 50);
					sectionTitle.drawOn(page);

					List<List<Cell>> teachingTableData = new ArrayList<List<Cell>>();
					alternateRows = true;

					// Four columns of 128.75 points fill the same 515-point width as the other
					// tables.
					float supervisionColWidth = 128.75f;

					// Add teaching elements to table
					for (int i = 0; i <= 1; i++) {
						List<Cell> teachingRow = new ArrayList<Cell>();
						if (i == 0) {
							// Add column headers to table
							Cell teachingCell = cellHeaderCenter(f2, "Non-Medical",
									supervisionColWidth);
							teachingRow.add(teachingCell);
							teachingCell = cellHeaderCenter(f2, "Med Student",
									supervisionColWidth);
							teachingRow.add(teachingCell);
							teachingCell = cellHeaderCenter(f2, "Novice",
									supervisionColWidth);
							teachingRow.add(teachingCell);
							teachingCell = cellHeaderCenter(f2, "Trainee",
									supervisionColWidth);
							teachingRow.add(teachingCell);
						} else {
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							// A leading "%" matches supervision values that end with the role
							// name. This is the opposite of the prefix match used for the
							// supervision columns, so one supervision value can count toward both
							// a leading category and a trailing teaching role.
							queryArgs.add(new String[] { "supervision", "ga",
									"%Non-Medical", "LIKE" });
							int value = datasource.universal_countCases(queryArgs);
							Cell teachingCell = cellTableCenter(f1, value + "",
									supervisionColWidth, true);
							teachingRow.add(teachingCell);
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;

							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "supervision", "ga",
									"%Med Student", "LIKE" });
							value = datasource.universal_countCases(queryArgs);
							teachingCell = cellTableCenter(f1, value + "",
									supervisionColWidth, true);
							teachingRow.add(teachingCell);
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;

							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "supervision", "ga",
									"%Novice", "LIKE" });
							value = datasource.universal_countCases(queryArgs);
							teachingCell = cellTableCenter(f1, value + "",
									supervisionColWidth, true);
							teachingRow.add(teachingCell);
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;

							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "supervision", "ga",
									"%Trainee", "LIKE" });
							value = datasource.universal_countCases(queryArgs);
							teachingCell = cellTableCenter(f1, value + "",
									supervisionColWidth, true);
							teachingRow.add(teachingCell);
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						teachingTableData.add(teachingRow);

					}
					Table teachingTable = new Table();
					teachingTable.setData(teachingTableData,
							Table.DATA_HAS_1_HEADER_ROWS);
					teachingTable.setNoCellBorders();
					teachingTable.setLocation(40, point.getY() + 70f);
					teachingTable.wrapAroundCellText();
					while (true) {
						point = teachingTable.drawOn(page);
						if (!teachingTable.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						teachingTable.setLocation(40, 50);
					}

					// Work Pattern
					sectionTitle = drawSectionTitle(f1, "Work Pattern", point.getY() + 50);
					sectionTitle.drawOn(page);

					List<List<Cell>> patternTableData = new ArrayList<List<Cell>>();
					alternateRows = true;
					int[] patternColumnTotals = new int[supervision.size() + 1];
					// Three fixed time bands at i = 0 to 2, with the total row at i = 3. The
					// header row comes at i = -1.
					for (int i = -1; i <= 3; i++) {
						List<Cell> patternRow = new ArrayList<Cell>();
						if (i == -1) {
							// ////////////// Table header row
							Cell patternCell = cellHeaderLeft(f2, "Start Time", 100);
							patternRow.add(patternCell);
							for (int q = 0; q <= supervision.size(); q++) {
								String supervisionTitle;
								if (q == supervision.size())
									supervisionTitle = "Other";
								else
									supervisionTitle = supervision.get(q);
								patternCell = cellHeaderCenter(f2, supervisionTitle,
										315f / (supervision.size() + 1));
								patternRow.add(patternCell);
							}
							patternCell = cellHeaderCenter(f2, "Total", 50);
							patternRow.add(patternCell);
							patternCell = cellHeaderCenter(f2, "%", 50);
							patternRow.add(patternCell);
						} else if (i == 3) {
							// ////////////// Table total row
							Cell patternCell = cellHeaderLeft(f2, "Total", 100);
							patternRow.add(patternCell);
							for (int q = 0; q <= supervision.size(); q++) {
								patternCell = cellHeaderCenter(f2,
										patternColumnTotals[q] + "",
										315f / (supervision.size() + 1));
								patternRow.add(patternCell);
							}
							patternCell = cellHeaderCenter(f2, GATableTotal + "", 50);
							patternRow.add(patternCell);
							patternCell = cellHeaderCenter(f2, "100%", 50);
							patternRow.add(patternCell);
						} else {
							// ////////////// Standard data row
							int rowCount = 0;
							String startTime = "", endTime = "", endTimeDisplay = "";
							// ////////////// Morning rota
							if (i == 0) {
								// Bounds are inclusive, so the band ends at 17:59 and a start of
								// 18:00 falls in the evening band. The label shows 18:00 to read
								// as a clean boundary.
								startTime = "08:00";
								endTime = "17:59";
								endTimeDisplay = "18:00";
							}
							// ////////////// Evening rota
							if (i == 1) {
								startTime = "18:00";
								endTime = "23:59";
								endTimeDisplay = "00:00";
							}
							// //////////// Night rota
							if (i == 2) {
								// The night band starts at 00:00. A BETWEEN with the start before
								// the end does not wrap past midnight, which is why the day is
								// split at 00:00 rather than using one 18:00–08:00 band.
								startTime = "00:00";
								endTime = "07:59";
								endTimeDisplay = "08:00";
							}
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							// The start_time filter is on encounters and carries both times packed
							// with "###", like the date filter.
							queryArgs.add(new String[] { "start_time",
									"encounters", startTime + "###" + endTime,
									"BETWEEN" });
							int patternTotal = datasource.universal_countCases(queryArgs);
							Cell patternCell = cellTableLeft(f2, startTime + " - "
									+ endTimeDisplay, 100, alternateRows);
							patternRow.add(patternCell);
							for (int q = 0; q <= supervision.size(); q++) {
								int value;
								if (q == supervision.size())
									value = patternTotal - rowCount;
								else {
									String supervisionTitle = supervision.get(q);
									subqueryArgs.clear();
									subqueryArgs.addAll(queryArgs);
									subqueryArgs.add(new String[] {
											"supervision", "ga",
											supervisionTitle + "%", "LIKE" });
									value = datasource
											.universal_countCases(subqueryArgs);
								}
								patternCell = cellTableCenter(f1, value + "",
										315f / (supervision.size() + 1),
										alternateRows);
								patternRow.add(patternCell);
								patternColumnTotals[q] = patternColumnTotals[q]
										+ value;
								rowCount = rowCount + value;
							}
							// Total for row
							patternCell = cellTableCenter(f2, "" + rowCount, 50,
									alternateRows);
							patternRow.add(patternCell);

							// Percentage of row from total
							int rowPercentage = Math.round((float) rowCount
									/ (float) GATableTotal * 100f);
							patternCell = cellTableCenter(f2, "" + rowPercentage
									+ "%", 50, alternateRows);
							patternRow.add(patternCell);

							// alternate rows for shading
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						patternTableData.add(patternRow);
					}
					Table patternTable = new Table();
					patternTable.setData(patternTableData,
							Table.DATA_HAS_1_HEADER_ROWS);
					patternTable.setNoCellBorders();
					patternTable.setLocation(40, point.getY() + 70f);
					patternTable.wrapAroundCellText();
					while (true) {
						point = patternTable.drawOn(page);
						if (!patternTable.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						patternTable.setLocation(40, 50);
					}

					// General Anaesthetic
					sectionTitle = drawSectionTitle(f1, "General Anaesthetic",
							point.getY() + 50);
					sectionTitle.drawOn(page);
					queryArgs.clear();
					// Row labels are the distinct airway values in ga under the chosen filters.
					// The same list drives both general anaesthetic tables.
					queryArgs.add(new String[] { "airway", "ga", "airway", "ga" });
					queryArgs.addAll(universalArgs);
					List<String> GAList = datasource.universal_getList(queryArgs);
					List<List<Cell>> GATableData = new ArrayList<List<Cell>>();
					alternateRows = true;
					int[] GAColumnTotals = new int[supervision.size() + 1];
					// Rows one by one for each GA
					for (int i = -1; i <= GAList.size(); i++) {
						List<Cell> GARow = new ArrayList<Cell>();
						if (i == -1) {
							// ////////////// Table header row
							Cell GACell = cellHeaderLeft(f2, "", 100);
							GARow.add(GACell);
							for (int q = 0; q <= supervision.size(); q++) {
								String supervisionTitle;
								if (q == supervision.size())
									supervisionTitle = "Other";
								else
									supervisionTitle = supervision.get(q);
								GACell = cellHeaderCenter(f2, supervisionTitle,
										315f / (supervision.size() + 1));
								GARow.add(GACell);
							}
							GACell = cellHeaderCenter(f2, "Total", 50);
							GARow.add(GACell);
							GACell = cellHeaderCenter(f2, "%", 50);
							GARow.add(GACell);

						} else if (GAList.size() == 0) {
							Cell GACell = cellTableLeft(f2,
									"No general anaesthetics recorded", 515,
									alternateRows);
							GARow.add(GACell);
						} else if (i == GAList.size()) {
							// ////////////// Table total row
							Cell GACell = cellHeaderLeft(f2, "Total", 100);
							GARow.add(GACell);
							for (int q = 0; q <= supervision.size(); q++) {
								GACell = cellHeaderCenter(f2, GAColumnTotals[q]
										+ "", 315f / (supervision.size() + 1));
								GARow.add(GACell);
							}
							GACell = cellHeaderCenter(f2, GATableTotal + "", 50);
							GARow.add(GACell);
							GACell = cellHeaderCenter(f2, "100%", 50);
							GARow.add(GACell);
						} else {
							// ////////////// Standard data row
							int GARowCount = 0;
							String currentGA = GAList.get(i);
							Cell GACell = cellTableLeft(f2, currentGA, 100,
									alternateRows);
							GARow.add(GACell);
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "airway", "ga",
									currentGA, "EQUALS" });

							// This airway total is the base for the remainder in the Other column,
							// as in the supervision table.
							int GARowTotal = datasource.universal_countCases(queryArgs);
							for (int q = 0; q <= supervision.size(); q++) {
								int value;
								if (q == supervision.size())
									value = GARowTotal - GARowCount;
								else {
									String supervisionTitle = supervision.get(q);
									subqueryArgs.clear();
									subqueryArgs.addAll(queryArgs);
									subqueryArgs.add(new String[] {
											"supervision", "ga",
											supervisionTitle + "%", "LIKE" });
									value = datasource
											.universal_countCases(subqueryArgs);
								}
								GACell = cellTableCenter(f1, value + "",
										315f / (supervision.size() + 1),
										alternateRows);
								GARow.add(GACell);
								GAColumnTotals[q] = GAColumnTotals[q] + value;
								GARowCount = GARowCount + value;
							}
							// Total for row
							GACell = cellTableCenter(f2, "" + GARowCount, 50,
									alternateRows);
							GARow.add(GACell);
							int GARowPercentage = Math.round((float) GARowCount
									/ (float) GATableTotal * 100f);
							GACell = cellTableCenter(f2, "" + GARowPercentage
									+ "%", 50, alternateRows);
							GARow.add(GACell);
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						GATableData.add(GARow);
					}
					Table GATable = new Table();
					GATable.setData(GATableData, Table.DATA_HAS_1_HEADER_ROWS);
					GATable.setNoCellBorders();
					GATable.setLocation(40, point.getY() + 70f);
					GATable.wrapAroundCellText();
					while (true) {
						point = GATable.drawOn(page);
						if (!GATable.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						GATable.setLocation(40, 50);
					}

					// GA by age
					List<List<Cell>> GA2TableData = new ArrayList<List<Cell>>();
					alternateRows = true;
					int[] GA2ColumnTotals = new int[6];
					for (int i = -1; i <= GAList.size(); i++) {
						List<Cell> GA2Row = new ArrayList<Cell>();
						if (i == -1) {
							// ////////////// Table header row
							Cell GA2Cell = cellHeaderLeft(f2, "", 100);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, "<1 yr", 52.5f);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, "1-5 yr", 52.5f);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, "6-15 yr", 52.5f);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, "16-80 yr", 52.5f);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, ">80 yrs", 52.5f);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, "Other", 52.5f);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, "Total", 50);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, "%", 50);
							GA2Row.add(GA2Cell);
						} else if (GAList.size() == 0) {
							Cell GA2Cell = cellTableLeft(f2,
									"No general anaesthetics recorded", 515,
									alternateRows);
							GA2Row.add(GA2Cell);
						} else if (i == GAList.size()) {
							// ////////////// Table total row
							Cell GA2Cell = cellHeaderLeft(f2, "Total", 100);
							GA2Row.add(GA2Cell);
							// Six age slots, fixed like the age table's. The loop bound 5 matches
							// the length of GA2ColumnTotals.
							for (int q = 0; q <= 5; q++) {
								GA2Cell = cellHeaderCenter(f2, GA2ColumnTotals[q] + "",
										52.5f);
								GA2Row.add(GA2Cell);
							}
							GA2Cell = cellHeaderCenter(f2, GATableTotal + "", 50);
							GA2Row.add(GA2Cell);
							GA2Cell = cellHeaderCenter(f2, "100%", 50);
							GA2Row.add(GA2Cell);
						} else {
							// ////////////// Standard data row
							int rowCount = 0;
							String currentGA = GAList.get(i);
							Cell GA2Cell = cellTableLeft(f2, currentGA, 100,
									alternateRows);
							GA2Row.add(GA2Cell);

							queryArgs.clear();
							queryArgs.add(new String[] { "*", "ga" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "airway", "ga",
									currentGA, "EQUALS" });
							int GARowTotal = datasource.universal_countCases(queryArgs);

							// Add value for <1 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"0###0", "BETWEEN" }); // Under 1
							int value = datasource.universal_countCases(subqueryArgs);
							GA2Cell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							GA2Row.add(GA2Cell);
							GA2ColumnTotals[0] = GA2ColumnTotals[0] + value; // Total
																				// for
																				// column
							rowCount = rowCount + value; // Count for row

							// Add value for 1-5 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"1###5", "BETWEEN" }); // 1-5
							value = datasource.universal_countCases(subqueryArgs);
							GA2Cell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							GA2Row.add(GA2Cell);
							GA2ColumnTotals[1] = GA2ColumnTotals[1] + value;
							rowCount = rowCount + value;

							// Add value for 6-15 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"6###15", "BETWEEN" }); // 6-15
							value = datasource.universal_countCases(subqueryArgs);
							GA2Cell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							GA2Row.add(GA2Cell);
							GA2ColumnTotals[2] = GA2ColumnTotals[2] + value;
							rowCount = rowCount + value;

							// Add value for 16-80 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"16###80", "BETWEEN" }); // 16-80
							value = datasource.universal_countCases(subqueryArgs);
							GA2Cell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							GA2Row.add(GA2Cell);
							GA2ColumnTotals[3] = GA2ColumnTotals[3] + value;
							rowCount = rowCount + value;

							// Add value for >80 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters",
									"81###999", "BETWEEN" }); // 81+
							value = datasource.universal_countCases(subqueryArgs);
							GA2Cell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							GA2Row.add(GA2Cell);
							GA2ColumnTotals[4] = GA2ColumnTotals[4] + value;
							rowCount = rowCount + value;

							// Add value for Other years column
							value = GARowTotal - rowCount;
							GA2Cell = cellTableCenter(f1, value + "", 52.5f,
									alternateRows);
							GA2Row.add(GA2Cell);
							GA2ColumnTotals[5] = GA2ColumnTotals[5] + value;
							rowCount = rowCount + value;
							// Total for row
							GA2Cell = cellTableCenter(f2, "" + rowCount, 50,
									alternateRows);
							GA2Row.add(GA2Cell);

							// Percentage of row from total
							int rowPercentage = Math.round((float) rowCount
									/ (float) GATableTotal * 100f);
							GA2Cell = cellTableCenter(f2, "" + rowPercentage
									+ "%", 50, alternateRows);
							GA2Row.add(GA2Cell);
							// alternate rows for shading
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						GA2TableData.add(GA2Row);
					}
					Table GA2Table = new Table();
					GA2Table.setData(GA2TableData, Table.DATA_HAS_1_HEADER_ROWS);
					GA2Table.setNoCellBorders();
					GA2Table.setLocation(40, point.getY() + 30f);
					GA2Table.wrapAroundCellText();
					GA2Table.getNumberOfPages(page);
					while (true) {
						point = GA2Table.drawOn(page);
						if (!GA2Table.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						GA2Table.setLocation(40, 50);
					}

					//////////////// Regional Anaesthetics
					sectionTitle = drawSectionTitle(f1, "Regional Anaesthetic", point.getY() + 50);
					sectionTitle.drawOn(page);
					queryArgs.clear();
					// Regional rows come from the procedures table. The category filter is added
					// after the user's filters, so a procedure appears only if it is in the
					// Regional category.
					queryArgs.add(new String[] { "procedure", "procedures", "procedure", "procedures" });
					queryArgs.addAll(universalArgs);
					queryArgs.add(new String[] { "category", "procedures", "Regional", "EQUALS" });
					List<String> RAList = datasource.universal_getList(queryArgs);
					// Logs the fetched procedure names under TAG for debugging; it has no effect
					// on the report.
					Log.d(TAG, "Regionals: " + RAList.toString());
					List<List<Cell>> RATableData = new ArrayList<List<Cell>>();
					// Need to get total number of RA
					queryArgs.clear();
					queryArgs.add(new String[] { "*", "procedures" });
					queryArgs.addAll(universalArgs);
					queryArgs.add(new String[] { "category", "procedures","Regional", "EQUALS" });
					// Count of regional procedure records under the chosen filters. Both regional
					// tables print it in their Total rows and divide by it for percentages, in
					// place of GATableTotal.
					int RATableTotal = datasource.universal_countCases(queryArgs);

					alternateRows = true;
					int[] RAColumnTotals = new int[supervision.size() + 1];
					for (int i = -1; i <= RAList.size(); i++) {
						List<Cell> RARow = new ArrayList<Cell>();
						if (i == -1) {
							// ////////////// Table header row
							Cell RACell = cellHeaderLeft(f2, "", 100);
							RARow.add(RACell);
							for (int q = 0; q <= supervision.size(); q++) {
								String supervisionTitle;
								if (q == supervision.size())
									supervisionTitle = "Other";
								else
									supervisionTitle = supervision.get(q);
								RACell = cellHeaderCenter(f2, supervisionTitle,
										315f / (supervision.size() + 1));
								RARow.add(RACell);
							}
							RACell = cellHeaderCenter(f2, "Total", 50);
							RARow.add(RACell);
							RACell = cellHeaderCenter(f2, "%", 50);
							RARow.add(RACell);
						} else if (RAList.size() == 0) {
							Cell RACell = cellTableLeft(f2,
									"No regional anaesthetics recorded", 515,
									alternateRows);
							RARow.add(RACell);
						} else if (i == RAList.size()) {
							// ////////////// Table total row
							Cell RACell = cellHeaderLeft(f2, "Total", 100);
							RARow.add(RACell);
							for (int q = 0; q <= supervision.size(); q++) {
								RACell = cellHeaderCenter(f2, RAColumnTotals[q] + "",
										315f / (supervision.size() + 1));
								RARow.add(RACell);
							}
							RACell = cellHeaderCenter(f2, RATableTotal + "", 50);
							RARow.add(RACell);
							RACell = cellHeaderCenter(f2, "100%", 50);
							RARow.add(RACell);
						} else {
							// ////////////// Standard data row
							int RARowCount = 0;
							String currentRA = RAList.get(i);
							Cell RACell = cellTableLeft(f2, currentRA, 100,
									alternateRows);
							RARow.add(RACell);
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "procedures" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "category", "procedures", "Regional", "EQUALS" });
							// Each row narrows the Regional query by an EQUALS match on the
							// procedure name, then splits the result by supervision through the ga
							// table.
							queryArgs.add(new String[] { "procedure", "procedures", currentRA, "EQUALS" });

							int RARowTotal = datasource.universal_countCases(queryArgs);
							for (int q = 0; q <= supervision.size(); q++) {
								int value;
								if (q == supervision.size())
									value = RARowTotal - RARowCount;
								else {
									String supervisionTitle = supervision.get(q);
									subqueryArgs.clear();
									subqueryArgs.addAll(queryArgs);
									subqueryArgs.add(new String[] {
											"supervision", "ga",
											supervisionTitle + "%", "LIKE" });
									value = datasource.universal_countCases(subqueryArgs);
								}
								RACell = cellTableCenter(f1, value + "",
										315f / (supervision.size() + 1),
										alternateRows);
								RARow.add(RACell);
								RAColumnTotals[q] = RAColumnTotals[q] + value;
								RARowCount = RARowCount + value;
							}
							// Total for row
							RACell = cellTableCenter(f2, "" + RARowCount, 50,
									alternateRows);
							RARow.add(RACell);
							// A share of regional records, not of ga records. With 6 of 24
							// regional records the row shows 25%.
							int RARowPercentage = Math.round((float) RARowCount
									/ (float) RATableTotal * 100f);
							RACell = cellTableCenter(f2, "" + RARowPercentage
									+ "%", 50, alternateRows);
							RARow.add(RACell);
							if (alternateRows == false)
								alternateRows = true;
							else
								alternateRows = false;
						}
						RATableData.add(RARow);
					}
					Table RATable = new Table();
					RATable.setData(RATableData, Table.DATA_HAS_1_HEADER_ROWS);
					RATable.setNoCellBorders();
					RATable.setLocation(40, point.getY() + 70f);
					RATable.wrapAroundCellText();
					while (true) {
						point = RATable.drawOn(page);
						if (!RATable.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						RATable.setLocation(40, 50);
					}

					// RA by age
					List<List<Cell>> RA2TableData = new ArrayList<List<Cell>>();
					alternateRows = true;
					int[] RA2ColumnTotals = new int[6];
					for (int i = -1; i <= RAList.size(); i++) {
						List<Cell> RA2Row = new ArrayList<Cell>();
						if (i == -1) {
							// ////////////// Table header row
							Cell RA2Cell = cellHeaderLeft(f2, "", 100);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, "<1 yr", 52.5f);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, "1-5 yr", 52.5f);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, "6-15 yr", 52.5f);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, "16-80 yr", 52.5f);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, ">80 yrs", 52.5f);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, "Other", 52.5f);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, "Total", 50);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, "%", 50);
							RA2Row.add(RA2Cell);
						} else if (RAList.size() == 0) {
							Cell RA2Cell = cellTableLeft(f2,
									"No regional anaesthetics recorded", 515,
									alternateRows);
							RA2Row.add(RA2Cell);
						} else if (i == RAList.size()) {
							// ////////////// Table total row
							Cell RA2Cell = cellHeaderLeft(f2, "Total", 100);
							RA2Row.add(RA2Cell);
							for (int q = 0; q <= 5; q++) {
								RA2Cell = cellHeaderCenter(f2, RA2ColumnTotals[q] + "",
										52.5f);
								RA2Row.add(RA2Cell);
							}
							RA2Cell = cellHeaderCenter(f2, RATableTotal + "", 50);
							RA2Row.add(RA2Cell);
							RA2Cell = cellHeaderCenter(f2, "100%", 50);
							RA2Row.add(RA2Cell);
						} else {
							// ////////////// Standard data row
							int rowCount = 0;
							String currentRA = RAList.get(i);
							Cell RA2Cell = cellTableLeft(f2, currentRA, 100,
									alternateRows);
							RA2Row.add(RA2Cell);

							queryArgs.clear();
							queryArgs.add(new String[] { "*", "procedures" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "category", "procedures", "Regional", "EQUALS" });
							queryArgs.add(new String[] { "procedure", "procedures", currentRA, "EQUALS" });
							// The same base filters as the regional table's row, so this row's
							// Other remainder is measured against that row's count.
							int RARowTotal = datasource.universal_countCases(queryArgs);

							// Add value for <1 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters", "0###0", "BETWEEN" }); // Under 1
							int value = datasource.universal_countCases(subqueryArgs);
							RA2Cell = cellTableCenter(f1, value + "", 52.5f, alternateRows);
							RA2Row.add(RA2Cell);
							RA2ColumnTotals[0] = RA2ColumnTotals[0] + value; // Total for column
							rowCount = rowCount + value; // Count for row

							// Add value for 1-5 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] {"age", "encounters", "1###5", "BETWEEN" }); // 1-5
							value = datasource.universal_countCases(subqueryArgs);
							RA2Cell = cellTableCenter(f1, value + "", 52.5f, alternateRows);
							RA2Row.add(RA2Cell);
							RA2ColumnTotals[1] = RA2ColumnTotals[1] + value;
							rowCount = rowCount + value;

							// Add value for 6-15 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters","6###15", "BETWEEN" }); // 6-15
							value = datasource.universal_countCases(subqueryArgs);
							RA2Cell = cellTableCenter(f1, value + "", 52.5f, alternateRows);
							RA2Row.add(RA2Cell);
							RA2ColumnTotals[2] = RA2ColumnTotals[2] + value;
							rowCount = rowCount + value;

							// Add value for 16-80 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters", "16###80", "BETWEEN" }); // 16-80
							value = datasource.universal_countCases(subqueryArgs);
							RA2Cell = cellTableCenter(f1, value + "", 52.5f, alternateRows);
							RA2Row.add(RA2Cell);
							RA2ColumnTotals[3] = RA2ColumnTotals[3] + value;
							rowCount = rowCount + value;

							// Add value for >80 year column
							subqueryArgs.clear();
							subqueryArgs.addAll(queryArgs);
							subqueryArgs.add(new String[] { "age", "encounters", "81###999", "BETWEEN" }); // 81+
							value = datasource.universal_countCases(subqueryArgs);
							RA2Cell = cellTableCenter(f1, value + "", 52.5f, alternateRows);
							RA2Row.add(RA2Cell);
							RA2ColumnTotals[4] = RA2ColumnTotals[4] + value;
							rowCount = rowCount + value;

							// Add value for Other years column
							value = RARowTotal - rowCount;
							RA2Cell = cellTableCenter(f1, value + "", 52.5f, alternateRows);
							RA2Row.add(RA2Cell);
							RA2ColumnTotals[5] = RA2ColumnTotals[5] + value;
							rowCount = rowCount + value;
							// Total for row
							RA2Cell = cellTableCenter(f2, "" + rowCount, 50, alternateRows);
							RA2Row.add(RA2Cell);

							// Percentage of row from total
							int RA2rowPercentage = Math.round((float) rowCount/ (float) RATableTotal * 100f);
							RA2Cell = cellTableCenter(f2, "" + RA2rowPercentage + "%", 50, alternateRows);
							RA2Row.add(RA2Cell);
							// alternate rows for shading
							if (alternateRows == false)alternateRows = true;
							else alternateRows = false;
						}
						RA2TableData.add(RA2Row);
					}
					Table RA2Table = new Table();
					RA2Table.setData(RA2TableData, Table.DATA_HAS_1_HEADER_ROWS);
					RA2Table.setNoCellBorders();
					RA2Table.setLocation(40, point.getY() + 30f);
					RA2Table.wrapAroundCellText();
					RA2Table.getNumberOfPages(page);
					while (true) {
						point = RA2Table.drawOn(page);
						if (!RA2Table.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						RA2Table.setLocation(40, 50);
					}

					//////////////// Procedures
					sectionTitle = drawSectionTitle(f1, "Procedures", point.getY() + 50);
					sectionTitle.drawOn(page);
					queryArgs.clear();
					// The same procedures source as the regional section, narrowed to the
					// "Procedure" category instead.
					queryArgs.add(new String[] { "procedure", "procedures", "procedure", "procedures" });
					queryArgs.addAll(universalArgs);
					queryArgs.add(new String[] { "category", "procedures", "Procedure", "EQUALS" });
					List<String> procedureList = datasource.universal_getList(queryArgs);

					List<List<Cell>> procedureTableData = new ArrayList<List<Cell>>();
					alternateRows = true;
					// The total here is the sum of the row counts rather than a separate count
					// query, so it always equals the rows shown.
					int procedureTotal = 0;
					for (int i = -1; i <= procedureList.size(); i++) {
						List<Cell> procedureRow = new ArrayList<Cell>();
						if (i == -1) {
							// ////////////// Table header row
							Cell procedureCell = cellHeaderLeft(f2, "Procedure", 250);
							procedureRow.add(procedureCell);
							procedureCell = cellHeaderCenter(f2, "Total", 265);
							procedureRow.add(procedureCell);
						} else if (procedureList.size() == 0) {
							// For an empty list this replaces the total row, as in the specialty
							// table.
							Cell procedureCell = cellTableLeft(f2,"No procedures recorded", 515, alternateRows);
							procedureRow.add(procedureCell);
						} else if (i == procedureList.size()) {
							// ////////////// Table total row
							Cell procedureCell = cellHeaderLeft(f2, "Total", 250);
							procedureRow.add(procedureCell);
							procedureCell = cellHeaderCenter(f2, procedureTotal + "", 265);
							procedureRow.add(procedureCell);
						} else {
							// ////////////// Standard data row
							String currentProcedure = procedureList.get(i);
							Cell procedureCell = cellTableLeft(f2, currentProcedure, 250, alternateRows);
							procedureRow.add(procedureCell);
							queryArgs.clear();
							queryArgs.add(new String[] { "*", "procedures" });
							queryArgs.addAll(universalArgs);
							queryArgs.add(new String[] { "category", "procedures", "Procedure", "EQUALS" });
							queryArgs.add(new String[] { "procedure", "procedures", currentProcedure, "EQUALS" });
							int value = datasource.universal_countCases(queryArgs);

							procedureCell = cellTableCenter(f1, value + "", 265, alternateRows);
							procedureRow.add(procedureCell);
							procedureTotal = procedureTotal + value;
							if (alternateRows == false)alternateRows = true;
							else alternateRows = false;
						}
						procedureTableData.add(procedureRow);
					}
					Table procedureTable = new Table();
					procedureTable.setData(procedureTableData,Table.DATA_HAS_1_HEADER_ROWS);
					procedureTable.setNoCellBorders();
					procedureTable.setLocation(40, point.getY() + 70f);
					procedureTable.wrapAroundCellText();
					while (true) {
						point = procedureTable.drawOn(page);
						if (!procedureTable.hasMoreData()) {
							if (point.getY() > 700) {
								page = new Page(pdf, A4.PORTRAIT);
								point.setY(30);
							}
							break;
						}
						page = new Page(pdf, A4.PORTRAIT);
						procedureTable.setLocation(40, 50);
					}

					// ///////////// End of report

					pdf.close();
				} catch (Exception e) {
					// On any failure while building the PDF, file is set to null so that
					// onPostExecute shows the form again and no partial report is offered.
					e.printStackTrace();
					// Cleared here rather than left holding the path, so viewReport is not offered
					// a file that may be incomplete.
					file = null;
				}
			}
			// The return value is a placeholder; onPostExecute decides what to show from file
			// alone.
			return "";
		}

		@Override
		protected void onPostExecute(String args) {
			// This runs after doInBackground whatever happened there. It shows the success screen
			// in place of the wait screen, or the form again when no report was written.
			findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
			findViewById(R.id.mainScrollView).setVisibility(file == null ? View.VISIBLE : View.GONE);
			findViewById(R.id.screen_success).setVisibility(file == null ? View.GONE : View.VISIBLE);
			findViewById(R.id.screen_wait).setVisibility(View.GONE);
			// Shown only on failure, once the form is visible again so the user can retry.
			if (file == null) Toast.makeText(getApplicationContext(), "Report could not be created", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Sets the shared font to size 20 and colours the title. The caller must call drawOn, so it
	 * can choose the current page, which may have just been replaced by a table's paging loop.
	 */
	private TextLine drawSectionTitle(Font f, String string, float yPos) {
		f.setSize(20);
		TextLine sectionTitle = new TextLine(f, string);
		sectionTitle.setFont(f);
		sectionTitle.setColor(getResources().getColor(R.color.bgblue));
		sectionTitle.setLocation(40, yPos);
		return sectionTitle;
	}

	/**
	 * Header cell style used for row and column headings: bgblue background, white text, 5-point
	 * top and bottom padding and a 10-point left indent. Like all the cell helpers it sets the
	 * passed font to size 9, which changes that Font for later callers.
	 */
	private Cell cellHeaderLeft(Font f, String string, float width) {
		f.setSize(9);
		Cell cell = new Cell(f, string);
		cell.setWidth(width);
		cell.setFont(f);
		cell.setTopPadding(5);
		cell.setBottomPadding(5);
		cell.setLeftPadding(10);
		cell.setBgColor(getResources().getColor(R.color.bgblue));
		cell.setFgColor(getResources().getColor(R.color.white));
		return cell;
	}

	/**
	 * Same as cellHeaderLeft except the text is centred and there is no left indent, for numeric
	 * headings and totals.
	 */
	private Cell cellHeaderCenter(Font f, String string, float width) {
		f.setSize(9);
		Cell cell = new Cell(f, string);
		cell.setWidth(width);
		cell.setFont(f);
		cell.setTopPadding(5);
		cell.setBottomPadding(5);
		cell.setTextAlignment(Align.CENTER);
		cell.setBgColor(getResources().getColor(R.color.bgblue));
		cell.setFgColor(getResources().getColor(R.color.white));
		return cell;
	}

	/**
	 * Body cell with a left indent. The grey background is set only when the flag is true, so
	 * toggling the flag between rows gives alternate shading.
	 */
	private Cell cellTableLeft(Font f, String string, float width,
			boolean alternateRows) {
		f.setSize(9);
		Cell cell = new Cell(f, string);
		cell.setWidth(width);
		cell.setFont(f);
		cell.setTopPadding(5);
		cell.setBottomPadding(5);
		cell.setLeftPadding(10);
		if (alternateRows == true)
			cell.setBgColor(getResources().getColor(R.color.infoboxgrey));
		return cell;
	}

	/**
	 * Centred body cell for counts and percentages, shaded on the same flag rule as cellTableLeft.
	 */
	private Cell cellTableCenter(Font f, String string, float width,
			boolean alternateRows) {
		f.setSize(9);
		Cell cell = new Cell(f, string);
		cell.setWidth(width);
		cell.setFont(f);
		cell.setTopPadding(5);
		cell.setBottomPadding(5);
		cell.setTextAlignment(Align.CENTER);
		if (alternateRows == true)
			cell.setBgColor(getResources().getColor(R.color.infoboxgrey));
		return cell;
	}
}
