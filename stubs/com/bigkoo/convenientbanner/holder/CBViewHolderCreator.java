// Stand-in for the ConvenientBanner library's holder factory: the banner asks it for a new holder
// for each page it builds.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {

    Holder<?> createHolder();
}
