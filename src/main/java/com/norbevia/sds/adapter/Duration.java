/*
 * Parses a duration text such as P1Y2M3DT4H5M6S into separate integer counts for years through
 * seconds, which the getters read back. The constructor runs one left-to-right scan that collects
 * each run of digits and assigns it when a designator letter follows.
 */
package com.norbevia.sds.adapter;

public class Duration {
	/**
	 * Any component absent from the text keeps 0.
	 */
	int m_years = 0;
	int m_months = 0;
	int m_weeks = 0;
	int m_days = 0;
	int m_hours = 0;
	int m_minutes = 0;
	int m_seconds = 0;

	public Duration(String p) throws IllegalStateException {
		parse(p);
	}

	private void parse(String p) throws IllegalStateException {
		int cur_index = 0;
		int digit_count = 0;
		int c = 0;
		boolean after_t = false; // 'M' means months before 'T', and minutes after

		// c and cur_index always advance together, so either one indexes the current character.
		// For P1Y2M3DT4H5M, the 1 before Y sets years to 1 and the 2 before M sets months to 2.
		// After T, the 5 before M sets minutes to 5.
		while (c < p.length()) {
			char cur_c = p.charAt(cur_index);
			if (Character.isDigit(cur_c)) {
				digit_count++;
			} else {
				switch (cur_c) {
				case 'Y':
					if (digit_count > 0) {
						// The digit run ends just before the letter. A run too long for an int
						// makes parseInt throw NumberFormatException, and a repeated letter
						// overwrites the earlier value.
						m_years = Integer.parseInt(p.substring(cur_index - digit_count, cur_index));
					}
					break;
				case 'M':
					if (digit_count > 0) {
						if (after_t) {
							m_minutes = Integer.parseInt(p.substring(cur_index - digit_count, cur_index));
						} else {
							m_months = Integer.parseInt(p.substring(cur_index - digit_count, cur_index));
						}
					}
					break;
				case 'D':
					if (digit_count > 0) {
						m_days = Integer.parseInt(p.substring(cur_index - digit_count, cur_index));
					}
					break;
				case 'T':
					after_t = true;
					digit_count = 0;
					break;
				case 'H':
					if (digit_count > 0) {
						m_hours = Integer.parseInt(p.substring(cur_index - digit_count, cur_index));
					}
					break;
				case 'S':
					if (digit_count > 0) {
						m_seconds = Integer.parseInt(p.substring(cur_index - digit_count, cur_index));
					}
					break;
				case 'W':
					if (digit_count > 0) {
						m_weeks = Integer.parseInt(p.substring(cur_index - digit_count, cur_index));
					}
					break;
				case 'P':
					digit_count = 0;
					break;
				// Any other character, including a decimal point or a sign, is rejected. Trailing
				// digits with no letter after them are ignored.
				default:
					throw new IllegalStateException("Unsupported duration format");
				}
				digit_count = 0;
			}
			c++;
			cur_index++;
		}

	}

	public int getYears() {
		return m_years;
	}

	public int getMonths() {
		return m_months;
	}

	public int getWeeks() {
		return m_weeks;
	}

	public int getDays() {
		return m_days;
	}

	public int getHours() {
		return m_hours;
	}

	public int getMinutes() {
		return m_minutes;
	}

	public int getSeconds() {
		return m_seconds;
	}
}
