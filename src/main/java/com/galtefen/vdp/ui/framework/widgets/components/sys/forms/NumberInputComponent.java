package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.writers.CtlTextBoxWriter;
import com.galtefen.vdp.utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * Text input bound to a Number. The label text and numberValue are kept in step, and text that
 * cannot be parsed is held as INVALID_VALUE. Float.equals treats NaN as equal to NaN, so
 * INVALID_VALUE.equals(x) reliably detects it.
 */
public abstract class NumberInputComponent extends TextInputComponent {
	private static final long serialVersionUID = 1L;
	/**
	 * Invalid value constant
	 */
	public static final Number INVALID_VALUE = new Float(Float.NaN);
	/**
	 * Integer format
	 */
	private boolean integerOnly = true;

	/**
	 * decimals
	 */
	private int decimals = -1;

	/**
	 * displayZeros
	 */
	private boolean displayZeros = false;

	/**
	 * min
	 */
	protected Number min = null;

	/**
	 * max
	 */
	protected Number max = null;

	/**
	 * numberValue
	 */
	protected Number numberValue = null;

	/**
	 * decimalsError
	 */
	private boolean decimalsError = false;

	/**
	 * Text entered by the user, restored when the decimals check fails
	 */
	private String initialLabelValue = null;

	/**
	 * format
	 */
	protected DecimalFormat format;

	/**
	 * If true, take care of bigdecimal
	 */
	private boolean bigDecimal = false;

	/**
	 * Constructor
	 */
	public NumberInputComponent() {
		super();
		setSize("short");
		// The integerOnly field starts as true, so this call is a real change and builds the first
		// format. If both were the same, format would stay null.
		setIntegerOnly(false);
		addCssClass("number-input");
	}

	/* (non-Javadoc)
	 * @see com.galtefen.vdp.ui.framework.widgets.UIComponent#initParameters()
	 */
	@Override
	protected void initParameters() {
		super.initParameters();
		setIntegerOnly(getParameterBoolean("integerOnly", isIntegerOnly(), isIntegerOnly()));
		setNumberMin(getParameterNumber("min", getNumberMin(), getNumberMin()));
		setNumberMax(getParameterNumber("max", getNumberMax(), getNumberMax()));
		setDecimals(getParameterInt("decimals", getDecimals(), getDecimals()));
		setDisplayZeros(getParameterBoolean("displayZeros", isDisplayZeros(), isDisplayZeros()));
	}

	/**
	 * Integer format
	 * 
	 * @return integerOnly
	 */
	public boolean isIntegerOnly() {
		return integerOnly;
	}

	/**
	 * Set Integer format
	 * 
	 * @param integerOnly
	 *            integerOnly
	 */
	public void setIntegerOnly(final boolean integerOnly) {
		if (this.integerOnly != integerOnly) {
			this.integerOnly = integerOnly;
			updateFormat();
		}
	}

	/**
	 * Set decimals
	 * 
	 * @param decimals
	 *            decimals
	 */
	public void setDecimals(final int decimals) {
		if (this.decimals != decimals) {
			this.decimals = decimals;
			updateFormat();
		}
	}

	/**
	 * Get decimals
	 * 
	 * @return decimals decimals
	 */
	public int getDecimals() {
		return this.decimals;
	}

	/**
	 * Set Integer field value
	 * 
	 * @see #getIntegerValue()
	 * @param value
	 *            Value
	 */
	public void setIntegerValue(final Integer value) {
		setNumberValue(value);
	}

	/**
	 * Set Long field value
	 * 
	 * @see #getLongValue()
	 * @param value
	 *            Value
	 */
	public void setLongValue(final Long value) {
		setNumberValue(value);
	}

	/**
	 * Set Float field value
	 * 
	 * @see #getFloatValue()
	 * @param value
	 *            Value
	 */
	public void setFloatValue(final Float value) {
		setNumberValue(value);
	}

	/**
	 * Set Double field value
	 * 
	 * @see #getDoubleValue()
	 * @param value
	 *            Value
	 */
	public void setDoubleValue(final Double value) {
		setNumberValue(value);
	}

	/**
	 * Update the format
	 */
	public void updateFormat() {
		if (integerOnly) {
			format = getNavigator().getDefaultFormatService().getIntegerNumberFormat();
		} else {
			if (bigDecimal) {
				format = getNavigator().getDefaultFormatService().getBigDecimalNumberFormat();
				updateFractionDigits();
			} else {
				format = getNavigator().getDefaultFormatService().getDecimalNumberFormat();
				updateFractionDigits();
			}
		}
	}

	/**
	 * Update fraction digits
	 */
	protected void updateFractionDigits() {
		// A negative decimals value, such as the default -1, keeps the service format's own
		// fraction digits.
		if (this.decimals >= 0) {
			// Cloned so that the digit limits do not alter the instance handed out by the format
			// service.
			format = (DecimalFormat) format.clone();
			format.setMaximumFractionDigits(getDecimals());
			if (isDisplayZeros()) {
				format.setMinimumFractionDigits(getDecimals());
			}
		}

	}

	/**
	 * Set the numeric value
	 * 
	 * @see #getNumberValue()
	 * @param value
	 *            Value
	 */
	public void setNumberValue(final Number value) {
		// The label is only reformatted, and stateChanged only fired, when the value differs under
		// the tolerant equals below.
		if (!equals(value, numberValue)) {
			numberValue = value;
			if (value == null) {
				setLabel("");
			} else {
				if (bigDecimal) {
					setLabel(format.format(value));
				} else {
					if (integerOnly) {
						// Truncates toward zero, so 3.9 is shown as "3".
						setLabel(format.format(value.longValue()));
					} else {
						// Goes through toString so that a Float 0.1f formats as 0.1 rather than
						// 0.10000000149.
						setLabel(format.format(Double.valueOf(value.toString())));
					}
				}
			}

			stateChanged();
		}
	}

	/**
	 * Get the numeric value
	 * 
	 * @see #setNumberValue(Number)
	 * @return value
	 */
	public Number getNumberValue() {
		return numberValue;
	}

	/**
	 * Compare number entities
	 * 
	 * @param n1
	 *            Number 1
	 * @param n2
	 *            Number 2
	 * @return true if equals
	 */
	protected boolean equals(final Number n1, final Number n2) {
		if (n1 == null && n2 == null) {
			return true;
		} else if (n1 == null || n2 == null) {
			return false;
		}
		
		// INVALID_VALUE is excluded because new BigDecimal("NaN") throws NumberFormatException.
		if (bigDecimal && !INVALID_VALUE.equals(n1) && !INVALID_VALUE.equals(n2)
				&& ((n1 instanceof BigDecimal) || (n2 instanceof BigDecimal))) {
			Boolean booleanResult = null;
			if (n1 instanceof BigDecimal && n2 instanceof BigDecimal) {
				// compareTo ignores scale, so 1.0 and 1.00 count as equal. BigDecimal.equals would
				// not treat them as equal.
				booleanResult = new Boolean(((BigDecimal) n1).compareTo((BigDecimal) n2) == 0);
			} else if (n1 instanceof BigDecimal) {
				booleanResult = new Boolean(((BigDecimal) n1).compareTo(new BigDecimal(String.valueOf(n2))) == 0);
			} else {
				booleanResult = new Boolean(new BigDecimal(String.valueOf(n1)).compareTo((BigDecimal) n2) == 0);
			}
			return booleanResult;
		} else {
			// In integer mode the longValue is truncated, so 3.7 and 3 count as equal and
			// setNumberValue leaves the label unchanged.
			if (integerOnly) {
				return n1.longValue() == n2.longValue();
			} else {
				// Values closer than 1e-12 are treated as the same value.
				return Math.abs(n1.doubleValue() - n2.doubleValue()) < 1e-12;
			}
		}
	}

	/**
	 * Extract the number from the input text
	 * 
	 * @param strValue
	 *            Input text
	 * @return number
	 */
	protected Number extractNumber(String strValue) {
		// Spaces are stripped so that typed grouping such as "1 000" parses. Null or empty text
		// yields null, which means no value, not INVALID_VALUE.
		strValue = StringUtils.trim(strValue);
		if (strValue != null) {
			strValue = StringUtils.replaceAll(strValue, " ", "");
		}
		if (strValue == null || strValue.length() <= 0) {
			return null;
		} else {
			if (!integerOnly) {
				final char decSep = format.getDecimalFormatSymbols().getDecimalSeparator();
				final char groupSep = format.getDecimalFormatSymbols().getGroupingSeparator();
				// check and fix formatting (comma or dot)
				if (!format.isGroupingUsed() || (groupSep != '.' && groupSep != ',')) {
					// treat '.' as decimal separator, '.' not found and ',' found fix it
					if (decSep == '.' && strValue.indexOf('.') == -1 && strValue.indexOf(',') != -1) {
						strValue = strValue.replace(',', '.');
					}
					// treat ',' as decimal separator, ',' not found and '.' found fix it
					else if (decSep == ',' && strValue.indexOf(',') == -1 && strValue.indexOf('.') != -1) {
						strValue = strValue.replace('.', ',');
					}
				}
			}
		}

		final ParsePosition pos = new ParsePosition(0);
		final Number number = format.parse(strValue, pos);
		// The whole string must be consumed, so "12abc" gives INVALID_VALUE instead of 12.
		if (pos.getErrorIndex() == -1 && pos.getIndex() == strValue.length()) {
			return number;
		} else {
			return INVALID_VALUE;
		}

	}

	/**
	 * Numeric value converted to <b>Integer</b>
	 * 
	 * @see #setIntegerValue(Integer)
	 * @see #getLongValue()
	 * @see #getFloatValue()
	 * @see #getDoubleValue()
	 * @return value as integer (maybe null)
	 */
	public Integer getIntegerValue() {
		final Number number = getNumberValue();
		if (number == null || INVALID_VALUE.equals(number)) {
			return null;
		} else {
			// Narrowing: 2.9 becomes 2, and a long outside the int range wraps around.
			return new Integer(number.intValue());
		}
	}

	/**
	 * Numeric value converted to <b>Long</b>
	 * 
	 * @see #setLongValue(Long)
	 * @see #getIntegerValue()
	 * @see #getFloatValue()
	 * @see #getDoubleValue()
	 * @return value as long (maybe null)
	 */
	public Long getLongValue() {
		final Number number = getNumberValue();
		if (number == null || INVALID_VALUE.equals(number)) {
			return null;
		} else {
			return new Long(number.longValue());
		}
	}

	/**
	 * Numeric value converted to <b>Float</b>
	 * 
	 * @see #setFloatValue(Float)
	 * @see #getIntegerValue()
	 * @see #getLongValue()
	 * @see #getDoubleValue()
	 * @return value as float (maybe null)
	 */
	public Float getFloatValue() {
		final Number number = getNumberValue();
		if (number == null || INVALID_VALUE.equals(number)) {
			return null;
		} else {
			return new Float(number.floatValue());
		}
	}

	/**
	 * Numeric value converted to <b>Double</b>
	 * 
	 * @see #setDoubleValue(Double)
	 * @see #getIntegerValue()
	 * @see #getLongValue()
	 * @see #getFloatValue()
	 * @return value as double (maybe null)
	 */
	public Double getDoubleValue() {
		final Number number = getNumberValue();
		if (number == null || INVALID_VALUE.equals(number)) {
			return null;
		} else {
			return new Double(number.doubleValue());
		}
	}

	/**
	 * Get max number limit
	 * 
	 * @return max Max
	 */
	public Number getNumberMax() {
		return max;
	}

	/**
	 * Set max number limit
	 * 
	 * @param max
	 *            Max
	 */
	public void setNumberMax(final Number max) {
		this.max = max;
	}

	/**
	 * Get min number limit
	 * 
	 * @return min Min
	 */
	public Number getNumberMin() {
		return min;
	}

	/**
	 * Set min number limit
	 * 
	 * @param min
	 *            Min
	 */
	public void setNumberMin(final Number min) {
		this.min = min;
	}

	/**
	 * If true, take care of bigdecimal
	 * 
	 * @return If true, take care of bigdecimal
	 */
	public boolean isBigDecimal() {
		return bigDecimal;
	}

	/**
	 * If true, take care of bigdecimal
	 * 
	 * @param bigDecimal
	 *            a <true, false>
	 */
	public void setBigDecimal(final boolean bigDecimal) {
		if (this.bigDecimal != bigDecimal) {
			this.bigDecimal = bigDecimal;
			updateFormat();
		}
	}

	@Override
	protected void setLabel(final String newValue, final boolean throwEvents) {
		if (!StringUtils.equals(getLabel(), newValue)) {
			// Events are suppressed here and fired below only when the parsed number really
			// changes. Invalid text is still stored in numberValue so that validate reports it.
			super.setLabel(newValue, false);
			final Number newNumber = extractNumber(newValue);
			final boolean changed = !INVALID_VALUE.equals(newNumber) && !equals(newNumber, numberValue);
			numberValue = newNumber;
			if (throwEvents && changed) {
				stateChanged();
			}
		}
	}

	/**
	 * Handle the input parameters. The entered text is kept and checked
	 * against the allowed number of decimals before the standard handling.
	 * 
	 * @param navigator
	 *            Gets the navigator
	 * @param values
	 *            Input parameters
	 */

	public void handleParams(final Navigator navigator, final String[] values) {
		if (isEditable()) {
			final String newValue = values[0];
			// The raw text is checked here, before the superclass handles the parameters.
			final Number newNumber = extractNumber(newValue);

			updateDecimalsError(newNumber, newValue);
		}
		super.handleParams(navigator, values);
	}

	/**
	 * Method that update decimal error
	 * 
	 * @param number
	 *            Number
	 * @param labelValue
	 *            labelValue
	 */
	private void updateDecimalsError(final Number number, final String labelValue) {
		decimalsError = false;
		// This text is kept so that validate can put it back after rejecting it.
		this.initialLabelValue = labelValue;

		if (number == null || number.equals(INVALID_VALUE)) {
			return;
		}

		// A negative decimals value means there is no limit on fraction digits.
		if (this.decimals < 0) {
			return;
		}
		
		String numberString = number.toString();
		// Scientific notation (1.23456789E7, 1E-7) is counted on its plain digits.
		if (numberString.indexOf('E') >= 0) {
			numberString = new BigDecimal(numberString).toPlainString();
		}
		// A whole value parsed as a Long has no '.', so "3.00" passes even when decimals is 1.
		if (numberString.indexOf(".") < 0) {
			return;
		}
		

		String[] numberArray = StringUtils.splitNoRegEx(numberString, '.');

		// For example, with decimals 2 the value 3.145 gives "145", whose 3 digits are more than
		// 2, so the flag is set.
		if (numberArray.length > 1 && numberArray[1].length() > getDecimals()) {
			decimalsError = true;
		}

	}

	/**
	 * Validate component.
	 * 
	 * @param checkMandatory
	 *            Check that a mandatory value is filled in
	 * @return success : true if success,false
	 *         if an error and a message was displayed to the client.
	 */
	public boolean validate(final boolean checkMandatory) {
		if (isEditable()) {
			// Checks run in order: unparseable text, then mandatory, then limits. Only the first
			// failure is reported.
			if (INVALID_VALUE.equals(numberValue)) {
				if (integerOnly) {
					inform(getStaticString("LG_VALUE_MUST_BE_INTEGER_NUMBER"));
				} else {
					inform(getStaticString("LG_VALUE_MUST_BE_NUMBER"));
				}
				return false;

			} else if (checkMandatory && this.isMandatory() && numberValue == null) {
				inform(getStaticString("LG_MANDATORY_VALUE"));
				return false;
			}
			boolean bShowMinLimit = false;
			boolean bShowMaxLimit = false;
			String strmin = "";
			String strmax = "";
			if (numberValue != null) {
				if (this.integerOnly) {
					// In integer mode the limits are truncated too, so min 2.5 acts as 2. NaN
					// limits are skipped.
					if (min != null && !Float.isNaN(min.floatValue()) && numberValue.longValue() < min.longValue()) {
						strmin = format.format(min.longValue());
						bShowMinLimit = true;
					}
					if (max != null && !Float.isNaN(max.floatValue()) && numberValue.longValue() > max.longValue()) {
						strmax = format.format(max.longValue());
						bShowMaxLimit = true;
					}
				} else {
					// Parsed from toString for the same Float-to-double reason as in
					// setNumberValue.
					double doubleNumberValue = Double.parseDouble(numberValue.toString());
					if (min != null && !Float.isNaN(min.floatValue())) {
						double doubleMin = Double.parseDouble(min.toString());
						if (doubleNumberValue < doubleMin) {
							strmin = format.format(doubleMin);
							bShowMinLimit = true;
						}
					}
					if (max != null && !Float.isNaN(max.floatValue())) {
						double doubleMax = Double.parseDouble(max.toString());
						if (doubleNumberValue > doubleMax) {
							strmax = format.format(doubleMax);
							bShowMaxLimit = true;
						}
					}
					
					// The decimals error is only checked for non-integer inputs. It takes
					// precedence over any min or max message computed above.
					if (decimalsError) {
						inform(getStaticString("LG_MAXLIMIT_FRACTIONDIGITS", String.valueOf(decimals)));
						setLabel(initialLabelValue);
						return false;
					}
				}
			}

			if (bShowMinLimit || bShowMaxLimit) {
				// Both limits can only be exceeded together when min is greater than max.
				if (bShowMinLimit && bShowMaxLimit) {
					inform(getStaticString("LG_MINMAXLIMIT2", strmin, strmax));
				} else if (bShowMinLimit) {
					inform(getStaticString("LG_MINLIMIT1", strmin));
				} else {
					inform(getStaticString("LG_MAXLIMIT1", strmax));
				}
				return false;
			}
		}

		return super.validate(checkMandatory);
	}

	/**
	 * Render the control. Integer-only inputs get the number key handlers
	 * and are rendered as a number input.
	 * 
	 * @return IWritable The object capable of HTML rendering
	 * @throws RenderException
	 *             In case of a problem during the rendering
	 */
	public IWritable render() throws RenderException {
		// The key handlers must be set before super.render() so that the writer includes them.
		if (this.integerOnly) {
			setOnkeyup("vdocNumberKeyUp( this, event );");
			setOnkeypress("vdocNumberKeyPress( event );");

		}
		final IWritable tw = super.render();

		if (tw instanceof CtlTextBoxWriter) {
			if (this.integerOnly) {
				((CtlTextBoxWriter) tw).setType("number");
				((CtlTextBoxWriter) tw).setSysname(this.getPropertyName());
			}
		}
		return tw;
	}

	public DecimalFormat getFormat() {
		return format;
	}

	public void setFormat(DecimalFormat format) {
		this.format = format;
	}

	public boolean isDisplayZeros() {
		return displayZeros;
	}

	public void setDisplayZeros(boolean displayZeros) {
		// Unlike the other setters, this always rebuilds the format, even when the flag is
		// unchanged.
		this.displayZeros = displayZeros;
		updateFormat();
	}

}
