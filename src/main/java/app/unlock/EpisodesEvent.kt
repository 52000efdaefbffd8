package app.unlock

/** An event of the episode list: a fee template arrived, its request failed, or nothing happened. */
interface EpisodesEvent
