/*
 * Plain mutable data holder for a detail page: display text, score, link, follow flag, one owner
 * episode and an episode list.
 */
package com.baidu.drama.app.detail.config;

import com.baidu.drama.app.detail.entity.DramaEpisode;

import java.util.List;

public class DetailInfo {
    public String title;
    public String subtitle;
    public double score;
    public String url;
    public boolean followed;
    public DramaEpisode owner;
    public List<DramaEpisode> items;
}
