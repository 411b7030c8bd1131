/*
 * Bundles what a usage chart needs: the per-bucket GraphData list, the x-axis labels and the
 * NetworkUsage total for the whole period. All three are final references stored as passed, so
 * later changes to the given lists show through the getters.
 */
package com.galvenix.pingmasternetworktools.models;

import java.util.ArrayList;
import java.util.List;

public class GraphDataValues {

	private final ArrayList<GraphData> listGraphData;
	private final List<String> xValues;
	private final NetworkUsage networkData;

	public GraphDataValues(ArrayList<GraphData> listGraphData, List<String> xValues, NetworkUsage networkDataPerPeriod) {
		this.networkData = networkDataPerPeriod;
		this.listGraphData = listGraphData;
		this.xValues = xValues;
	}

	public ArrayList<GraphData> getListGraphData() {
		return listGraphData;
	}

	public NetworkUsage getNetworkData() {
		return networkData;
	}

	public List<String> getxValues() {
		return xValues;
	}
}
