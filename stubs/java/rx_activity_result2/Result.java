// Stand-in for RxActivityResult's Result (rx_activity_result2), written from its callers (not the library's code).
package rx_activity_result2;

import android.content.Intent;

public class Result<T> {
    private final int resultCode;
    private final Intent data;

    Result(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int resultCode() {
        return resultCode;
    }

    public Intent data() {
        return data;
    }
}
