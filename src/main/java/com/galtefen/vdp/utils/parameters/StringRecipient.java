package com.galtefen.vdp.utils.parameters;

/**
 * Takes a string value of a request parameter.
 */
public interface StringRecipient {

    /**
     * @param errorCode 0, or non-zero when the value could not be read whole (longer than the handler's
     *            getMaxStringParamSize): the recipient then ignores it
     * @param name the parameter name
     * @param value the value
     */
    void receiveStringParameter(int errorCode, String name, String value);
}
