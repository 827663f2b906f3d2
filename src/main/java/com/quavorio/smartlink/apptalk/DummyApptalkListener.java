/*
 * A CApptalkListener that adds nothing and keeps all inherited behaviour.
 */
package com.quavorio.smartlink.apptalk;

public class DummyApptalkListener extends CApptalkListener
{
}
