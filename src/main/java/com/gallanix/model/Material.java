/*
 * One study material row that Gson fills by field name, for example through
 * DataShared.getMaterialList. It carries both display names and ids for board, stream, standard,
 * subject and medium, along with the batches it belongs to as a list of ids. It also holds a file,
 * an optional video link with its description, and dates. Two getters turn a missing date into a
 * usable value.
 */
package com.gallanix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Material implements Serializable {
    private String material_id = "", institute_id = "", material_name = "", file = "";
    private String batch_name = "", medium_name = "", stream_name = "", standard_name = "", subject_name = "", board_name = "";
    private String standard_id = "", subject_id = "", board_id = "", stream_id = "", medium_id = "";
    /**
     * A material can belong to several batches, so its ids arrive as a JSON array of Strings,
     * while batch_name is a single String.
     */
    private List<String> batch_id = new ArrayList<>();
    private String no_of_downloads = "0", youtube_link = "", video_description = "";
    /**
     * When exam_date is null or empty, getExamDate falls back to created_date, which may itself be
     * empty.
     */
    private String created_date = "", deleted_date = "", exam_date = "";

    public String getMaterialId() { return material_id; }
    public String getInstituteId() { return institute_id; }
    public String getMaterialName() { return material_name; }
    public String getFile() { return file; }
    public String getBatchName() { return batch_name; }
    public String getMediumName() { return medium_name; }
    public String getStreamName() { return stream_name; }
    public String getStandardName() { return standard_name; }
    public String getSubjectName() { return subject_name; }
    public String getBoardName() { return board_name; }
    public String getStandardId() { return standard_id; }
    public String getSubjectId() { return subject_id; }
    public String getBoardId() { return board_id; }
    public String getStreamId() { return stream_id; }
    public String getMediumId() { return medium_id; }
    public List<String> getBatchId() { return batch_id; }
    public String getNo_of_downloads() { return no_of_downloads; }
    public String getYoutube_link() { return youtube_link; }
    public String getVideo_description() { return video_description; }
    public String getCreated_date() { return created_date; }
    /**
     * Returns empty for a JSON null, so a null value reads the same as an empty one.
     */
    public String getDeleted_date() { return deleted_date == null ? "" : deleted_date; }
    /** The material's date (exam_date, else created_date). */
    public String getExamDate() { return exam_date == null || exam_date.isEmpty() ? created_date : exam_date; }
}
