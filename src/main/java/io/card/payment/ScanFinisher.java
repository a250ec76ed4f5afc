/*
 * Runnable that passes a finished scan from CardIOActivity to DataEntryActivity. It changes window
 * flags, swaps the static cachedBitmap for the scanner's bitmap, and starts DataEntryActivity for
 * a result with the scan result and the activity's intent extras.
 */
package io.card.payment;

import android.content.Intent;

final class ScanFinisher implements Runnable {

    private CardIOActivity activity;

    ScanFinisher(CardIOActivity cardIOActivity) {
        this.activity = cardIOActivity;
    }

    @Override
    public final void run() {
        this.activity.getWindow().clearFlags(1024);
        this.activity.getWindow().addFlags(512);
        Intent intent = new Intent(this.activity, DataEntryActivity.class);
        if (this.activity.scanner != null) {
            this.activity.scanner.b();
            // The previous bitmap is recycled before the static field is overwritten, which frees
            // its pixel memory.
            if (!(CardIOActivity.cachedBitmap == null || CardIOActivity.cachedBitmap.isRecycled())) {
                CardIOActivity.cachedBitmap.recycle();
            }
            CardIOActivity.cachedBitmap = this.activity.scanner.a();
        }
        if (this.activity.scanResult != null) {
            intent.putExtra("io.card.payment.scanResult", this.activity.scanResult);
            CardIOActivity.access$11000(this.activity, null);
        }
        intent.putExtras(this.activity.getIntent());
        intent.addFlags(1082195968);
        this.activity.startActivityForResult(intent, CardIOActivity.requestCode);
    }
}
