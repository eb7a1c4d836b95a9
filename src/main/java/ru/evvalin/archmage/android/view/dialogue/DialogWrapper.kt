/*
 * Pairs a Dialog with a replaceable root View so both travel together.
 */
package ru.evvalin.archmage.android.view.dialogue

import android.app.Dialog
import android.view.View

class DialogWrapper(val dialog: Dialog,var root:View)
