package com.galtefen.commons.utils.sysname;

/**
 * The system name checker of process objects: a name is accepted when its syntax is valid
 * (SystemNameGenerator.checkSyntax); subclasses add their uniqueness test.
 */
public class DefaultProcessSystemNameChecker implements ISystemNameChecker {

    @Override
    public boolean check(String sysname) {
        return SystemNameGenerator.checkSyntax(sysname);
    }
}
