/*
 * Holds one release as Jackson reads and writes it: a tag, a date value, the tag of a release it
 * depends on, two flags and the list of changes it carries. Each field is bound by an explicit
 * JSON property name on both the field and its setter, so the mapping does not depend on getter
 * detection.
 */
package com.renlavex.synergy.pojo.change;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * Fixes the key order when a release is written out, so the tag comes first and the change list
 * last.
 */
@JsonPropertyOrder({ "releaseTag", "releaseDate", "dependentOn", "released", "fullExport", "changes" })
public class Release {

    @JsonProperty("releaseTag")
    private String releaseTag;
    @JsonProperty("releaseDate")
    private Long releaseDate;
    @JsonProperty("dependentOn")
    private String dependentOn;
    @JsonProperty("released")
    private boolean released;
    @JsonProperty("fullExport")
    private boolean fullExport;
    @JsonProperty("changes")
    private List<SynergyChange> changes;

	public String getReleaseTag() {
		return releaseTag;
	}
	public Long getReleaseDate() {
		return releaseDate;
	}
	public String getDependentOn() {
		return dependentOn;
	}
	public boolean isReleased() {
		return released;
	}
	public boolean isFullExport() {
		return fullExport;
	}
	public List<SynergyChange> getChanges() {
		return changes;
	}

	@JsonProperty("releaseTag")
	public void setReleaseTag(String releaseTag) {
		this.releaseTag = releaseTag;
	}
	@JsonProperty("releaseDate")
	public void setReleaseDate(Long releaseDate) {
		this.releaseDate = releaseDate;
	}
	@JsonProperty("dependentOn")
	public void setDependentOn(String dependentOn) {
		this.dependentOn = dependentOn;
	}
	@JsonProperty("released")
	public void setReleased(boolean released) {
		this.released = released;
	}
	@JsonProperty("fullExport")
	public void setFullExport(boolean fullExport) {
		this.fullExport = fullExport;
	}
	@JsonProperty("changes")
	public void setChanges(List<SynergyChange> changes) {
		this.changes = changes;
	}
}
