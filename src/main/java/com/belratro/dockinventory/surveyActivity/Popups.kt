/*
 * Extension functions on SurveyActivity that open its dialogs: two confirmations that end the
 * activity, an order dialog kept in currentDialog so that a new one replaces the old, and a
 * shipping-unit dialog that opens only once the unit's statuses have been loaded.
 */
package com.belratro.dockinventory.surveyActivity

import com.belratro.core.Dialogs.ConfirmDialog
import com.belratro.dockinventory.R
import com.belratro.dockinventory.SurveyActivity
import com.belratro.dockinventory.dialogs.OrderDialog
import com.belratro.dockinventory.dialogs.ShippingUnitDialog
import com.belratro.dockinventory.models.Order
import com.belratro.dockinventory.models.ShippingUnit
import java.util.UUID

internal fun SurveyActivity.showCloseConfirm() {
    ConfirmDialog(
        this,
        getString(R.string.close),
        getString(R.string.confirm_close_msg),
        getString(R.string.close),
        { finish() }
    ).show()
}

internal fun SurveyActivity.showFinishConfirm() {
    ConfirmDialog(
        this,
        getString(R.string.confirm_finish_title),
        getString(R.string.confirm_finish_msg),
        getString(R.string.finish),
        {
            // Clears the collected cards and their views before the activity finishes, which the
            // plain close confirmation does not do.
            surveyCards.clear()
            cardList.removeAllViews()
            finish()
        }
    ).show()
}

internal fun SurveyActivity.showOrderPopup(order: Order, highlightUnitIds: Set<UUID>) {
    // Dismisses any order dialog still open so popups do not stack; the confirm and shipping-unit
    // dialogs are not stored in currentDialog and are not replaced this way.
    currentDialog?.dismiss()
    val dialog = OrderDialog(this, order, highlightUnitIds)
    currentDialog = dialog
    dialog.show()
}

internal fun SurveyActivity.showShippingUnitPopup(unit: ShippingUnit) {
    // The dialog waits until every status page has loaded; after a request error it opens with
    // whatever statuses were gathered, possibly none.
    fetchStatusesForUnit(unit.loadCarrierId) { statuses ->
        ShippingUnitDialog(this, unit, statuses).show()
    }
}
