/*
 * The detail of one of the current home's scene modes, opened from the mode list of
 * SceneFragment. The list passes what ModelDetailActivity reads: "model" (the mode's type),
 * "isAdd", "modelId1" (the mode's id), "modelId" (the id of its run time, "" when it has none),
 * "repeatTime", "setTime", "isHaveDevice", "houseId" and "houseModelName" (the mode's own name,
 * shown for a custom mode). So the screen is that detail: the mode's switch, its run time
 * (through TimeSetting5Activity) and the device actions it runs.
 */
package com.mivoria.z1.version5.scene;

import com.mivoria.z1.homemanage.ModelDetailActivity;

public class Model5DetailActivity extends ModelDetailActivity {
}
