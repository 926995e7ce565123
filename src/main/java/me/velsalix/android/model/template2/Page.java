package me.velsalix.android.model.template2;

/**
 * A page of the no-refresh template (Template.pages); only named so far, it has no fields yet.
 */
public class Page {
}
