// Stand-in for the platform's yard model bins (the yard model, its track plan, rail tracks and transfer zones).
package com.talbero.spatial.business.model;

/**
 * A bin of the yard model.
 */
public class YardBin extends AbstractBin {
}
