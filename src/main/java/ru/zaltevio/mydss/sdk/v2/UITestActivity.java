/*
 * Placeholder UIDSSActivity whose setAttr only gives it a tag and the dsssdk_layout_test content
 * layout; every lifecycle, error and test hook is empty, so it shows that layout with no theming,
 * view binding or response to any listener.
 */
package ru.zaltevio.mydss.sdk.v2;

import ru.zaltevio.mydss.sdk.v2.utils.DSSError;
import ru.zaltevio.mydss.sdk.v2.utils.DSSNetworkError;

public class UITestActivity extends UIDSSActivity {

    public UITestActivity() {
    }

    @Override
    protected void applyTheme() {

    }

    @Override
    public void close(boolean isConnected) {

    }

    @Override
    public void error(DSSError error) {

    }

    @Override
    public void error(DSSNetworkError error) {

    }

    @Override
    protected void findViewsById() {

    }

    @Override
    protected void initInterface() {

    }

    @Override
    protected void pause() {

    }

    @Override
    protected void setAttr() {
        setTAG(UITestActivity.class.getSimpleName());
        setContentLayoutId(R.layout.dsssdk_layout_test);
    }

    @Override
    protected void startTest() {

    }

    @Override
    protected void updateUI() {

    }
}
