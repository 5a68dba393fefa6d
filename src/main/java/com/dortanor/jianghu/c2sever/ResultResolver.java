package com.dortanor.jianghu.c2sever;

public interface ResultResolver {
	void success(Object t,int id);
	void failure(int id);
}
