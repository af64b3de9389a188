package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.commons.utils.ClassUtils;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IBigDecimalInputComponent;
import com.galtefen.vdoc.sdk.modules.IBasePortalModule;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.utils.NumberFormatUtils;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

/**
 * 
 * This is a {@link BigDecimal} implementation of a {@link NumberInputComponent}.
 * 
 */
public class BigDecimalInputComponent extends NumberInputComponent implements IBigDecimalInputComponent
{
  private static final long serialVersionUID = 1L;

  /** Initializes this number field as allowing {@link BigDecimal} values and non integer values. */
  public BigDecimalInputComponent()
  {
    // allow non integer values
    setIntegerOnly(false);
    // allow for big decimal values
    setBigDecimal(true);
  }

  public void updateControl()
  {
    Object value = aggregate.getAbstractField().getValue();
    if (value instanceof Long)
    {
      setNumberValue(BigDecimal.valueOf(((Long) value).longValue()));
    }
    else if (value instanceof Double)
    {
      // valueOf uses Double.toString, so 0.1 becomes BigDecimal 0.1, not 0.1000000000000000055….
      setNumberValue(BigDecimal.valueOf(((Double) value).doubleValue()));
    }
    else
    {
      // A null value passes through; any type other than Long, Double or BigDecimal throws
      // ClassCastException.
      setNumberValue((BigDecimal) value);
    }
  }

  public void updateValue()
  {
    Number number = getNumberValue();
    // An invalid entry leaves the stored field value unchanged; only a valid number or an empty
    // (null) entry is written back.
    if (!INVALID_VALUE.equals(number))
    {
      if (number == null)
      {
        aggregate.getAbstractField().setValue(null);
      }
      else
      {
        // Goes through the decimal string, so a double 0.1 is stored as 0.1 rather than its exact
        // binary expansion.
        aggregate.getAbstractField().setValue(new BigDecimal(number.toString()));
      }
    }
  }

  @Override
  public void updateFormat()
  {
    // call super
    super.updateFormat();
    // a whole-number entry keeps the integer format of super
    if (isIntegerOnly())
    {
      return;
    }
    // get the portal module
    IBasePortalModule portalModule = null;
    // The finally block releases the portal module even if building the format throws.
    try
    {
      portalModule = ModulesFactory.getPortalModule();
      // initialize the symbols
      DecimalFormatSymbols symbols = NumberFormatUtils.initializeDecimalFormatSymbols(portalModule);
      // initialize the format
      setFormat(NumberFormatUtils.getBigDecimalFormat(portalModule, symbols));
    }
    finally
    {
      // release the portal module
      ModulesFactory.releaseModule(portalModule);
    }
    // invoke the method updateFractionDigits through reflection
    try
    {
      Method method = ClassUtils.findMethod(this.getClass(), "updateFractionDigits");
      method.invoke(this);
    }
    catch (Exception e)
    {
      // Any reflection failure surfaces as an unchecked exception from updateFormat.
      throw new IllegalStateException(e);
    }
  }

  public Long getMin()
  {
    return getNumberMin() != null ? Long.valueOf(getNumberMin().longValue()) : null;
  }

  public void setMin(long newValue)
  {
    setNumberMin(newValue);
  }

  public Long getMax()
  {
    return getNumberMax() != null ? Long.valueOf(getNumberMax().longValue()) : null;
  }

  public void setMax(long newValue)
  {
    setNumberMax(newValue);
  }

}
