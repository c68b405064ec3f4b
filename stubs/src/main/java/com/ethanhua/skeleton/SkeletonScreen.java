// Stand-in for the skeleton library's SkeletonScreen (library not served): a placeholder shown until hide().
package com.ethanhua.skeleton;

public interface SkeletonScreen {

    void show();

    void hide();
}
