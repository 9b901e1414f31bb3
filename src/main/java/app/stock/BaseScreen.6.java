/*
 * Turns quote, ranking and watch-list data into a grid of strings with a matching grid of colours
 * on the shared table object, and builds the network request that fetches that data. Everything
 * branches on table.formType. sendRequest either enqueues a Request with an opcode for that form
 * or, for a few forms, rebuilds the view locally. prepareData sizes or resets the grid and then
 * calls fillTable, which copies the current record or the cached rank and self lists into the grid
 * and computes paging. Static fields on Request and Codes carry state between calls, notably
 * Request.channel, which sendRequest sets from the record's market and fillTable reads to choose a
 * column layout.
 */
package app.stock;

public class BaseScreen extends Codes {

	/**
	 * Allocates the row arrays when needed, drops cached lists whose context changed, builds forms
	 * 814 and 305 directly, and otherwise sets the column count and hands off to fillTable. Form
	 * 305 returns early and never reaches fillTable.
	 */
	private void prepareData() {
		// Set up front; only the 305 branch overrides it, from the number of rows it builds.
		table.multiRow = true;
		// Reads as cells == null || (formType == 6 && reloadPending), so a pending reload
		// reallocates only form 6; for other forms an existing grid is reused.
		if (table.cells == null || table.formType == 6
				&& stockCache.reloadPending) {
			// Row counts match what fillTable writes: three rows for forms 1, 3, 6 and 212, one
			// row for form 9, and two rows for every other form.
			if (table.formType != 6 && table.formType != 1 && table.formType != 3 && table.formType != 212) {
				if (table.formType == 9) {
					table.cells = new String[1][];
					table.cellColors = new int[1][];
				} else {
					table.cells = new String[2][];
					table.cellColors = new int[2][];
				}
			} else {
				table.cells = new String[3][];
				table.cellColors = new int[3][];
			}
		}
		// Cleared unconditionally, so this call consumes a pending reload even when no
		// reallocation happened.
		stockCache.reloadPending = false;
		

		// Form 212 drops its cached ranking whenever the form changed, the tab parameter differs
		// from its base value, or the tab parameter is 56. The next fill then starts empty from
		// position 1 instead of showing a stale list.
		if (table.formType == 212 && (currentForm != expectedForm || tabParamBase != tabParam || tabParam == 56)) {
			table.cells = new String[3][];
			table.cellColors = new int[3][];
			table.sortIndicator = null;
			stockCache.RankStock = null;
			stockCache.RankStockColor = null;
			table.startPos = 1;
		} else if (table.formType == 6) {
			// A changed sort type invalidates the self list. With the same sort, the start
			// position saved by the last form-6 request in sendRequest is restored, so paging
			// resumes where it was.
			if (selfSort != sortType) {
				stockCache.SelfStock = null;
			} else {
				table.startPos = stockCache.SelfSortStartPos;
			}
			// Covers both a list cleared just above and one never loaded: the grid is reset to
			// three empty rows starting at position 1.
			if (stockCache.SelfStock == null) {
				table.cells = new String[3][];
				table.cellColors = new int[3][];
				table.sortIndicator = null;
				table.startPos = 1;
			}
		} else if (table.formType == 814) {
			// The header string is reloaded and parsed into AppConfig.columns on every call. Its
			// first row and the rows from startPos onward are then copied into a fresh grid.
			AppConfig.loadStringList(AppConfig.quoteHeader);
			AppConfig.columns = AppConfig.parseTable(AppConfig.quoteHeader);
			System.out.println(table.startPos);

			// header row followed by the rows from startPos on
			String[][] parsedRows = new String[AppConfig.columns.length - table.startPos + 1][];
			parsedRows[0] = AppConfig.columns[0];
			for (int ii = 1; ii < parsedRows.length; ii++) {
				// Row ii maps to columns[startPos + ii - 1]. With 10 parsed rows and startPos 4,
				// the grid has 7 rows: the header plus columns[4] to columns[9]. A startPos beyond
				// columns.length makes the allocation or the header copy throw, and nothing here
				// catches it.
				parsedRows[ii] = AppConfig.columns[table.startPos + ii - 1];
			}
			
			table.cells = parsedRows;

			// This branch does not return, so the grid goes on through the default column count
			// and fillTable, whose switch has no case for 814 and only recomputes paging from
			// cells[0] and refreshes.
			setData(table.cells);
			
		} else if (table.formType == 305) {

			// One header row plus one row per pending item; when the list is null or empty, only
			// the header row is built. Every row has as many columns as Theme.sortColumnNames.
			if (pendingItems != null && pendingItems.size() > 0) {
				table.cells = new String[pendingItems.size() + 1][Theme.sortColumnNames.length];
			} else {
				table.cells = new String[1][Theme.sortColumnNames.length];
			}
			int iiii = 0;
			// Row 0 copies the column names. Each later row holds the pending name in its last
			// column and empty strings elsewhere, so pendingNames needs at least as many entries
			// as pendingItems.
			while (iiii < table.cells.length) {
				int jj = 0;
				while (jj < table.cells[iiii].length) {
					if (iiii == 0) {
						table.cells[iiii][jj] = Theme.sortColumnNames[jj];
					} else {
						if (jj == table.cells[iiii].length - 1) {
							String name = pendingNames[iiii - 1];
							table.cells[iiii][jj] = name;
						} else {
							table.cells[iiii][jj] = "";
						}
					}
					jj++;
				}
				iiii++;
			}
			setData(table.cells);
	        // True only if at least one item row exists below the header.
	        if (table.cells.length > 1) {
	            table.multiRow = true;
	        } else {
	        	table.multiRow = false;
	        }
	        // The grid stays marked as not loaded, and fillTable's form-305 case, which reads the
	        // cached ranking, is not run from here.
	        table.dataLoaded = false;
			return;
		}
		// Two columns by default, three for forms 1 and 3, and one for form 9, matching the row
		// counts allocated above.
		table.columnCount = 2;
		if (table.formType == 3 || table.formType == 1) {
			table.columnCount = 3;
		} else if (table.formType == 9) {
			table.columnCount = 1;
		}
		
		// fillTable writes into cells[0..2] directly for forms 1, 2, 3 and 9, so it depends on the
		// row arrays allocated above.
		fillTable();


		// Forms 6 and 212 keep their selection across refreshes; fillTable applies the same rule
		// but also spares form 305.
		if (table.formType != 6 && table.formType != 212) {
			table.selectedIndex = 0;
		}
		
	}

	/**
	 * Fills the grid for the current form from record or the stock cache and sets dataLoaded when
	 * real data was present. It then recomputes pageCount, clamps pageIndex and calls refreshView.
	 * Callers must first allocate the row arrays the form writes, as prepareData does.
	 */
	public final void fillTable() {
		// Any exception, such as an index past the end of a column table or a null grid, ends the
		// method silently before paging and refreshView run, leaving the grid partly filled.
		try {
			// Starts false so each case only sets it when its source data is present; it also
			// decides whether the rows below get filled.
			table.dataLoaded = false;
			switch (table.formType) {
			case 1:
				if (record != null && record.mode > 0
						&& record.colorTable != null) {
					table.dataLoaded = true;
				}
				if (table.dataLoaded) {
					// One column per colorTable entry up to record.mode. Each entry carries the
					// code, the price, a number shown as text, and a ready-made colour in slots 0
					// to 3.
					int length = record.mode;
					table.cells[0] = new String[length];
					table.cells[1] = new String[length];
					table.cells[2] = new String[length];
					table.cellColors[0] = new int[length];
					table.cellColors[1] = new int[length];
					table.cellColors[2] = new int[length];
					int i = 0;
					while (i < record.mode) {
						table.cells[0][i] = formatCode(
								record.colorTable[i][0]);
						table.cellColors[0][i] = Theme.upDownColorsB[AppConfig.themeIndex];
						table.cells[1][i] = record.formatPrice(
								record.colorTable[i][1], false, true,
								record.decimals);
						// The price colour comes from Theme.colorFor comparing the price with
						// record.status.
						table.cellColors[1][i] = Theme.colorFor(
								record.colorTable[i][1], record.status);
						table.cells[2][i] = new StringBuffer().append(
								record.colorTable[i][2]).append("")
								.toString();
						table.cellColors[2][i] = record.colorTable[i][3];
						i++;
					}
				}
				break;
			case 2:
				if (record != null && record.count > 0
						&& record.history != null) {
					table.dataLoaded = true;
				}
				if (table.dataLoaded) {
					// The first pass counts entries whose history value is non-negative. Only
					// those become columns; negative entries are skipped entirely.
					int count = 0;
					int i = 0;
					while (i < record.count) {
						if (record.history[i] >= 0L) {
							count++;
						}
						i++;
					}
					table.cells[0] = new String[count];
					table.cells[1] = new String[count];
					table.cellColors[0] = new int[count];
					table.cellColors[1] = new int[count];
					// rows are filled from the bottom up
					int filled = 0;
					int i1 = 0;
					while (i1 < record.count) {
						// Prices come from the static Request.levelPrices at the same index, so it
						// must hold at least record.count values.
						int value = Request.levelPrices[i1];
						if (record.history[i1] >= 0L) {
							// Kept entries are written from the last column backwards. With count
							// 3 and history {5, -1, 7}, count becomes 2, entry 0 lands in column 1
							// and entry 2 in column 0.
							table.cells[0][count - filled - 1] = record
									.formatPrice(value, false, true,
											record.decimals);
							table.cellColors[0][count - filled - 1] = Theme
									.colorFor(value, record.status);
							table.cells[1][count - filled - 1] = new StringBuffer()
									.append(record.history[i1])
									.append("").toString();
							table.cellColors[1][count - filled - 1] = Theme.yellowColors[AppConfig.themeIndex];
							filled++;
						}
						i1++;
					}
				}
				break;
			case 3:
				int tableIndex;
				// Picks a label table from Request.channel: 16 or 32 gives 1, any other value up
				// to 70 gives 0, 81 to 83 gives 2, and everything else (71 to 80, 84 and up) gives
				// 3.
				if (Request.channel == 16 || Request.channel == 32) {
					tableIndex = 1;
				} else if (Request.channel <= 70) {
					tableIndex = 0;
				} else if (Request.channel > 80 && Request.channel < 84) {
					tableIndex = 2;
				} else {
					tableIndex = 3;
				}
				if (record != null && record.values != null) {
					table.dataLoaded = true;
				}
				// Row 0 is the very label array held by Theme, and its length sets the column
				// count for rows 1 and 2.
				table.cells[0] = Theme.marketColumnTables[tableIndex];
				int columns = table.cells[0].length;
				table.cellColors[0] = new int[columns];
				int i = 0;
				while (i < columns) {
					table.cellColors[0][i] = Theme.upDownColorsB[AppConfig.themeIndex];
					i++;
				}
				// Rows 1 and 2 start as nulls. The code below fills row 2 fully but row 1 only in
				// some layouts, so unset cells stay null.
				table.cells[1] = new String[columns];
				table.cellColors[1] = new int[columns];
				table.cells[2] = new String[columns];
				table.cellColors[2] = new int[columns];
				if (table.dataLoaded) {
					// values[0] is the reference for colouring prices and is also shown itself in
					// column 4.
					long nominalValue = record.values[0];
					table.cells[2][0] = record.label;
					table.cellColors[2][0] = Theme.yellowColors[AppConfig.themeIndex];
					table.cells[2][1] = record.formatPrice(
							record.values[4], false, true,
							record.decimals);
					table.cellColors[2][1] = Theme.colorFor(
							record.values[4], nominalValue);
					table.cells[2][2] = record.formatPrice(
							record.values[29], false, false,
							record.decimals);
					table.cellColors[2][2] = Theme.colorFor(
							record.values[29], 0L);
					table.cells[2][3] = QuoteRecord.formatPercent(
							record.values[30], 10000, false);
					table.cellColors[2][3] = table.cellColors[2][2];
					table.cells[2][4] = record.formatPrice(
							record.values[0], false, true,
							record.decimals);
					table.cellColors[2][4] = Theme.colorFor(
							record.values[0], nominalValue);
					table.cells[2][5] = record.formatPrice(
							record.values[1], false, true,
							record.decimals);
					table.cellColors[2][5] = Theme.colorFor(
							record.values[1], nominalValue);
					table.cells[2][6] = record.formatPrice(
							record.values[2], false, true,
							record.decimals);
					table.cellColors[2][6] = Theme.colorFor(
							record.values[2], nominalValue);
					table.cells[2][7] = record.formatPrice(
							record.values[3], false, true,
							record.decimals);
					table.cellColors[2][7] = Theme.colorFor(
							record.values[3], nominalValue);
					// Columns from 8 on depend on record.market, while the default branch also
					// checks Request.channel. sendRequest copies record.market into that channel,
					// so both come from the same record when this record was the last one
					// requested.
					switch (record.market) {
					case 16:
					case 32:
						// Markets 16 and 32 fill columns 8 to 16 of row 2, which needs a label
						// table of at least 17 entries.
						table.cells[2][8] = Long
								.toString(record.values[5]);
						table.cellColors[2][8] = Theme.yellowColors[AppConfig.themeIndex];
						table.cells[2][9] = record.formatPrice(
								record.values[6], false, true,
								record.decimals);
						table.cellColors[2][9] = Theme.cyanColors[AppConfig.themeIndex];
						table.cells[2][10] = Long
								.toString(record.values[9]);
						table.cellColors[2][10] = Theme.alertColorsB[AppConfig.themeIndex];
						table.cells[2][11] = Long
								.toString(record.values[10]);
						table.cellColors[2][11] = Theme.greenColors[AppConfig.themeIndex];
						table.cells[2][12] = QuoteRecord
								.formatPercent(record.values[13], 10000,
										false);
						table.cellColors[2][12] = Theme
								.colorFor(record.values[13], 0L);
						table.cells[2][13] = Long
								.toString(record.values[14]);
						table.cellColors[2][13] = table.cellColors[2][12];
						table.cells[2][14] = Long
								.toString(record.values[7]);
						table.cellColors[2][14] = Theme.alertColorsB[AppConfig.themeIndex];
						table.cells[2][15] = Long
								.toString(record.values[15]);
						table.cellColors[2][15] = Theme.whiteBlueColors[AppConfig.themeIndex];
						table.cells[2][16] = Long
								.toString(record.values[8]);
						table.cellColors[2][16] = Theme.greenColors[AppConfig.themeIndex];
						break;
					case 81:
					case 82:
					case 83:
						// Markets 81 to 83 fill only columns 8 to 10.
						table.cells[2][8] = QuoteRecord
								.formatPercent(record.values[33], 10000,
										false);
						table.cellColors[2][8] = Theme.colorFor(
								record.values[33], 0L);
						table.cells[2][9] = record.formatPrice(
								record.values[13], false, true,
								record.decimals);
						table.cellColors[2][9] = Theme.colorFor(
								record.values[13], nominalValue);
						table.cells[2][10] = record.formatPrice(
								record.values[7], false, true,
								record.decimals);
						table.cellColors[2][10] = Theme.colorFor(
								record.values[7], nominalValue);
						break;
					default:
						// Channels up to 70 fill columns 8 to 26, putting prices in row 1 and
						// counts divided by 100 in row 2 from column 17 on, so the label table
						// needs at least 27 entries. The break leaves the market switch and skips
						// the layout below.
						if (Request.channel <= 70) {
							table.cells[2][8] = record.formatPrice(
									record.values[28], false, true,
									record.decimals);
							table.cellColors[2][8] = Theme.colorFor(
									record.values[28], nominalValue);
							// Integer division truncates: a value of 12345 is shown as "123".
							table.cells[2][9] = Long
									.toString(record.values[5] / 100L);
							table.cellColors[2][9] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[2][10] = record.formatPrice(
									record.values[6] / 10L, false, true,
									record.decimals);
							table.cellColors[2][10] = Theme.cyanColors[AppConfig.themeIndex];
							table.cells[2][11] = Long
									.toString(record.values[27] / 100L);
							table.cellColors[2][11] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[2][12] = QuoteRecord
									.formatPercent(record.values[34],
											10000, false);
							table.cellColors[2][12] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[2][13] = QuoteRecord
									.formatPercent(record.values[31],
											10000, false);
							table.cellColors[2][13] = Theme
									.colorFor(record.values[31], 0L);
							table.cells[2][14] = Long
									.toString(record.values[32] / 100L);
							table.cellColors[2][14] = table.cellColors[2][13];
							table.cells[2][15] = Long
									.toString(record.values[35] / 100L);
							table.cellColors[2][15] = Theme.greenColors[AppConfig.themeIndex];
							table.cells[2][16] = Long
									.toString(record.values[36] / 100L);
							table.cellColors[2][16] = Theme.alertColorsB[AppConfig.themeIndex];
							table.cells[1][17] = record.formatPrice(
									record.values[25], false, true,
									record.decimals);
							table.cellColors[1][17] = Theme.colorFor(
									record.values[25], nominalValue);
							table.cells[2][17] = Long
									.toString(record.values[26] / 100L);
							table.cellColors[2][17] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][18] = record.formatPrice(
									record.values[23], false, true,
									record.decimals);
							table.cellColors[1][18] = Theme.colorFor(
									record.values[23], nominalValue);
							table.cells[2][18] = Long
									.toString(record.values[24] / 100L);
							table.cellColors[2][18] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][19] = record.formatPrice(
									record.values[17], false, true,
									record.decimals);
							table.cellColors[1][19] = Theme.colorFor(
									record.values[17], nominalValue);
							table.cells[2][19] = Long
									.toString(record.values[18] / 100L);
							table.cellColors[2][19] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][20] = record.formatPrice(
									record.values[15], false, true,
									record.decimals);
							table.cellColors[1][20] = Theme.colorFor(
									record.values[15], nominalValue);
							table.cells[2][20] = Long
									.toString(record.values[16] / 100L);
							table.cellColors[2][20] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][21] = record.formatPrice(
									record.values[13], false, true,
									record.decimals);
							table.cellColors[1][21] = Theme.colorFor(
									record.values[13], nominalValue);
							table.cells[2][21] = Long
									.toString(record.values[14] / 100L);
							table.cellColors[2][21] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][22] = record.formatPrice(
									record.values[7], false, true,
									record.decimals);
							table.cellColors[1][22] = Theme.colorFor(
									record.values[7], nominalValue);
							table.cells[2][22] = Long
									.toString(record.values[8] / 100L);
							table.cellColors[2][22] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][23] = record.formatPrice(
									record.values[9], false, true,
									record.decimals);
							table.cellColors[1][23] = Theme.colorFor(
									record.values[9], nominalValue);
							table.cells[2][23] = Long
									.toString(record.values[10] / 100L);
							table.cellColors[2][23] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][24] = record.formatPrice(
									record.values[11], false, true,
									record.decimals);
							table.cellColors[1][24] = Theme.colorFor(
									record.values[11], nominalValue);
							table.cells[2][24] = Long
									.toString(record.values[12] / 100L);
							table.cellColors[2][24] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][25] = record.formatPrice(
									record.values[19], false, true,
									record.decimals);
							table.cellColors[1][25] = Theme.colorFor(
									record.values[19], nominalValue);
							table.cells[2][25] = Long
									.toString(record.values[20] / 100L);
							table.cellColors[2][25] = Theme.yellowColors[AppConfig.themeIndex];
							table.cells[1][26] = record.formatPrice(
									record.values[21], false, true,
									record.decimals);
							table.cellColors[1][26] = Theme.colorFor(
									record.values[21], nominalValue);
							table.cells[2][26] = Long
									.toString(record.values[22] / 100L);
							table.cellColors[2][26] = Theme.yellowColors[AppConfig.themeIndex];
							break;
						}
						// Reached only for other markets on channels above 70. It fills columns 8
						// to 17, so the label table needs at least 18 entries.
						table.cells[2][8] = QuoteRecord
								.formatPercent(record.values[31], 10000,
										false);
						table.cellColors[2][8] = Theme.colorFor(
								record.values[31], 0L);
						table.cells[2][9] = Long
								.toString(record.values[32] / 100L);
						table.cellColors[2][9] = table.cellColors[2][8];
						table.cells[1][10] = record.formatPrice(
								record.values[13], false, true,
								record.decimals);
						table.cellColors[1][10] = Theme.colorFor(
								record.values[13], nominalValue);
						table.cells[2][10] = Long
								.toString(record.values[14] / 100L);
						table.cellColors[2][10] = Theme.yellowColors[AppConfig.themeIndex];
						table.cells[1][11] = record.formatPrice(
								record.values[7], false, true,
								record.decimals);
						table.cellColors[1][11] = Theme.colorFor(
								record.values[7], nominalValue);
						table.cells[2][11] = Long
								.toString(record.values[8] / 100L);
						table.cellColors[2][11] = Theme.yellowColors[AppConfig.themeIndex];
						table.cells[2][12] = Long
								.toString(record.values[5] / 100L);
						table.cellColors[2][12] = Theme.yellowColors[AppConfig.themeIndex];
						table.cells[2][13] = Long
								.toString(record.values[9] / 100L);
						table.cellColors[2][13] = Theme.yellowColors[AppConfig.themeIndex];
						table.cells[2][14] = Long
								.toString(record.values[27] / 100L);
						table.cellColors[2][14] = Theme.yellowColors[AppConfig.themeIndex];
						table.cells[2][15] = Long
								.toString(record.values[19] / 100L);
						table.cellColors[2][15] = Theme.colorFor(
								record.values[19], 0L);
						table.cells[2][16] = Long
								.toString(record.values[15] / 100L);
						table.cellColors[2][16] = Theme.yellowColors[AppConfig.themeIndex];
						table.cells[2][17] = Long
								.toString(record.values[17] / 100L);
						table.cellColors[2][17] = Theme.yellowColors[AppConfig.themeIndex];
						break;
					}
				}
				break;
			case 6:
				// The self list is adopted by reference: afterwards selfCache, table.cells and
				// stockCache.SelfStock all point to the same array.
				if (stockCache.SelfStock != null && stockCache.SelfStock.length > 0) {
					table.dataLoaded = true;
					selfCache = stockCache.SelfStock;
				}
				if (table.dataLoaded) {
					// Replaces the three rows prepared earlier; the total and the colours come
					// from the same cache.
					table.cells = stockCache.SelfStock;
					table.total = stockCache.SelfTotle;
					applyColors(stockCache.SelfStockColor);
					setData(table.cells);
				}
				break;
			case 9:
				// A null vector counts as empty. Zero-length rows are still allocated, so paging
				// sees zero entries.
				int selectedCount = (stockCache._stockVector == null) ? 0
						: stockCache._stockVector.length;
				if (selectedCount > 0) {
					table.dataLoaded = true;
				}
				table.cells[0] = new String[selectedCount];
				table.cellColors[0] = new int[selectedCount];

				int index = 0;
				while (index < selectedCount) {
					// Null entries leave a null cell in their column.
					if (stockCache._stockVector[index] != null) {
						table.cells[0][index] = new StringBuffer()
								.append(stockCache._stockVector[index].prefix).append(stockCache._stockVector[index].code).toString();

						table.cellColors[0][index] = Theme.upDownColorsB[AppConfig.themeIndex];
					}
					index++;
				}
				break;
			case 10:
				// Form 10 shows a list rather than the grid. Without a record code the list is
				// cleared, and paging falls to zero.
				if (record != null && record.code != null) {
					table.items = combineItems(record.code,
							optionalItems);
					table.dataLoaded = true;
				} else {
					table.items = null;
				}
				break;
			case 212:
			case 305:
				// Forms 212 and 305 share the ranking cache. Form 305 also always clears the sort
				// indicator, even when no data is present.
				if (stockCache.RankStock != null && stockCache.RankStock.length > 0) {
					table.dataLoaded = true;
				}
				if (table.formType == 305) {
					table.sortIndicator = null;
				}
				if (table.dataLoaded) {
					table.cells = stockCache.RankStock;
					table.total = stockCache.RankTotle;
					applyColors(stockCache.RankStockColor);
					setData(table.cells);
				}
				break;
			case 813:
				// Pushes the existing grid unchanged.
				setData(table.cells);
				break;
			default:
				break;
			}
			// The page count is a ceiling division: 25 entries with pageSize 10 give (25 + 9) / 10
			// = 3 pages. Grid forms count the length of row 0.
			if (table.formType == 10) {
				table.pageCount = table.items == null ? 0
						: (table.items.size() + pageSize - 1)
								/ pageSize;
			} else if (table.cells[0] == null) {
				table.pageCount = 0;
			} else {
				table.pageCount = (table.cells[0].length + pageSize - 1)
						/ pageSize;
			}
			// A page index past the end is pulled back to the last page, so index 5 with 3 pages
			// becomes 2. With zero pages the index is left as it is.
			if (table.pageCount > 0
					&& table.pageIndex >= table.pageCount) {
				table.pageIndex = table.pageCount - 1;
			}
			// Forms 6, 212 and 305 keep the user's selection; all others jump back to the first
			// row.
			if (table.formType != 6 && table.formType != 212 && table.formType != 305) {
				table.selectedIndex = 0;
			}
			refreshView();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Builds a Request for the current form, sets its fields and some static Request fields, and
	 * enqueues it. Forms 813 and 814 refresh locally instead and send nothing. retry becomes the
	 * request's checkVersion flag and also selects the client from NetworkClient.getInstance.
	 */
	public final void sendRequest(boolean retry) {
		Request request = null;
		switch (table.formType) {
		case 1:
		case 2:
		case 3:
		case 10:
			// Without a record, no request is built for forms 1, 2, 3 and 10.
			if (record != null) {
				if (table.formType == 10) {
					request = new Request((byte) 37, table.requestTarget, callbackTarget);
				} else if (table.formType == 3) {
					request = new Request((byte) 43, table.requestTarget, callbackTarget);
				} else if (table.formType == 2) {
					request = new Request((byte) 35, table.requestTarget, callbackTarget);
				} else if (table.formType == 1) {
					request = new Request((byte) 44, table.requestTarget, callbackTarget);
					request.version = this.versionText;
					// Form 1 asks for twice the page size.
					request.status = 2 * pageSize;
				}
				// Every record-based request carries the record label in password. The static
				// channel is set from the record's market, which fillTable later reads for form 3.
				request.password = record.label;
				Request.channel = record.market;
			}
			break;
		case 6:
			request = new Request((byte) 38, table.requestTarget, callbackTarget);
			// Form 6 always switches to the default tab and sorts on column 56.
			table.tabIndex = AppConfig.defaultTab;
			request.sortColumn = 56;
			// The page limit is one less than the page size and is stored on pager, where forms 8
			// and 305 later reuse it unchanged.
			pager.pageLimit = pageSize - 1;
			request.status = pager.pageLimit;
			// nextSequence is static, so all requests share one value rather than each keeping its
			// own.
			Request.nextSequence = table.startPos;
			request.count = sortType;
			rankMode = AppConfig.sortOrder;
			Request.serviceHost = "1";
			// Saved so prepareData can restore this start position on the next reload when the
			// sort type is unchanged.
			stockCache.SelfSortStartPos = table.startPos;
			dirty = false;
			break;
		case 8:
			// Form 8 marks the view dirty; form 6 clears it.
			dirty = true;
			request = new Request((byte) 40, table.requestTarget, callbackTarget);
			request.status = pager.pageLimit;
			Request.nextSequence = table.startPos;
			break;
		case 194:
			request = new Request((byte) 50, table.requestTarget, callbackTarget);
			request.password = pendingText;
			break;
		case 212:
			request = new Request((byte) 39, table.requestTarget, callbackTarget);
			// Form 212 sorts on table.rowLimit rather than a fixed column.
			request.sortColumn = table.rowLimit;
			pager.pageLimit = pageSize - 1;
			request.status = pager.pageLimit;
			request.count = sortType;
			Request.nextSequence = table.startPos;
			int version;
			// Outside a reset, rank mode and version are parsed from the current tab's header
			// entries, and rankOnDefault is true only when both are zero. A non-numeric entry
			// throws NumberFormatException out of this method.
			if (!Codes.rankReset) {
				Codes.rankMode = Integer.parseInt(AppConfig.headers[table.tabIndex][1]);
				version = Integer.parseInt(AppConfig.headers[table.tabIndex][2]);
				if (Codes.rankMode == 0 && version == 0) {
					Codes.rankOnDefault = true;
				} else {
					Codes.rankOnDefault = false;
				}
			} else {
				// During a reset the version comes from Request.defaultVersion, and rankOnDefault
				// keeps the value from the last non-reset call.
				version = Integer.parseInt(Request.defaultVersion);
			}
			String newVersion = "";
			// Versions of 2 or more collapse to "1"; lower versions are sent as their own number.
			if (version >= 2) {
				newVersion = "1";
			} else if (version < 2) {
				newVersion = String.valueOf(version);
			}
			// On a reset of a default ranking the choice is toggled: version 1 sends "0" and
			// version 0 sends "1". With defaultVersion "1" and rankOnDefault true, serviceHost
			// becomes "0".
			if (Codes.rankReset && Codes.rankOnDefault) {
				if (Codes.rankOnDefault && version == 1) {
					newVersion = "0";
				} else if (Codes.rankOnDefault && version == 0) {
					newVersion = "1";
				}
			}
			Request.serviceHost = newVersion;
			// The reset applies to a single request; the next call reads the tab headers again.
			Codes.rankReset = false;
			table.sortIndicator = null;
			TradeCanvas.redrawPending = false;
			break;
		case 305:
			// pendingItems must be non-null whenever pendingNames is, since its size goes into
			// attempts.
			if (pendingNames != null) {
				request = new Request((byte) 60, table.requestTarget, callbackTarget);
				request.status = pager.pageLimit;
				Request.nextSequence = table.startPos;
				request.attempts = pendingItems.size();
				request.status = pager.pageLimit;
			}
			break;
		case 630:
			request = new Request((byte) -35, table.requestTarget, callbackTarget);
			request.title = pendingText;
			request.subtitle = subtitleText;
			request.note = noteText;
			request.cookie = stockCache.needCheck;
			// Here the page limit is the full page size, not one less, and the start position goes
			// to the static startIndex rather than nextSequence.
			pager.pageLimit = pageSize;
			Request.startIndex = table.startPos;
			request.detail = stockCache.direction;
			break;
		case 813:
			// These two forms send no request: 813 asks the callback to refresh, and 814 rebuilds
			// its grid from the local header and redraws rows.
			callbackTarget.refresh(false);
			break;
		case 814:
			prepareData();
			refreshRows();
			break;
		default:
			break;
		}
		// Forms with no branch, and record-based forms without a record, arrive here with null and
		// send nothing.
		if (request != null) {
			request.checkVersion = retry;
			// Every request gets a new PacketHandler attached before it is queued.
			request.setHandler(new PacketHandler(), null);
			NetworkClient.getInstance(retry).enqueue(request);

		}
	}
	

}
