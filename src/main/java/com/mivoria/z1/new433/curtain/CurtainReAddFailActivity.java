/*
 * Help screen of the last step of adding a curtain again (CurtainsReAddTwoActivity, which tests
 * the codes learned for the curtain that replaces or joins an existing one): as CurtainFailActivity,
 * it gives the causes of a bad learning and its retry button closes that test step and itself, back
 * to the learning step, to learn anew. Extras as the step passes them: "largeClass", "ziId",
 * "addressId", "deviceAddress", "isFirst".
 */
package com.mivoria.z1.new433.curtain;

public class CurtainReAddFailActivity extends CurtainFailActivity {

    @Override
    protected String testStep() {
        return "CurtainsReAddTwoActivity";
    }
}
